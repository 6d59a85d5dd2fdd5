/*
 * Reports every load error to the handler as an empty message 30005. The error code, description
 * and URL are dropped, so the receiver only learns that a failure happened.
 */
package com.dalnozo.zxxt.WebView;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面加载失败时发消息 30005 给 handler
 */
public class OlaWebViewClient extends WebViewClient {
    private Handler handler;

    public OlaWebViewClient(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        handler.sendEmptyMessage(30005);
    }
}
