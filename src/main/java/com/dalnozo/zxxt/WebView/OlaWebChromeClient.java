/*
 * Passes each WebView load-progress value, 0 to 100, to the given handler as message 20001 with
 * the value boxed in obj, then lets the base class handle it too.
 */
package com.dalnozo.zxxt.WebView;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 页面加载进度以消息 20001 发给 handler，obj 为 Integer
 */
public class OlaWebChromeClient extends WebChromeClient {
    private Handler handler;

    public OlaWebChromeClient(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        handler.sendMessage(handler.obtainMessage(20001, Integer.valueOf(newProgress)));
        super.onProgressChanged(view, newProgress);
    }
}
