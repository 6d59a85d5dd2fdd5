/*
 * Hosts web pages in a WebView and gives them a JavaScript bridge named MyBrowserAPI that hands
 * page requests to the host screen through a Handler. After construction, setContext must be
 * called: it stores the context, handler, application and preference objects, then configures
 * settings and clients and registers the bridge. Each navigation sets ownPage from the URL in
 * onPageStarted. While ownPage is false, the bridge methods that read or write user data, location
 * or preferences return empty or false. Camera, scan and VIN requests are packed into Bundles,
 * posted through mHandler, then sent to the host handler under the WEBVIEW_CALL_* codes.
 */
package com.dalnozo.zxxt.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalnozo.zxxt.Common.BaiduLocation;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.Common.OlaSharePreference;
import com.dalnozo.zxxt.DataBase.TblLocData;

import java.util.HashMap;

public class OlaWebView extends WebView {

    private Context context;
    /**
     * These codes go in Message.what so the host handler can tell which bridge request arrived;
     * CallCamera and CallCameraByID both use WEBVIEW_CALL_CAMERA.
     */
    public static final int WEBVIEW_CALL_CAMERA = 30001;//打开拍照
    public static final int WEBVIEW_CALL_VINCANERA_ALL = 30770;//全部成功订单扫码
    public static final int WEBVIEW_CALL_VINCANERA = 30771;//打开扫码
    public static final int WEBVIEW_CALL_SHOUPIC = 30772;//收件拍照
    public static final int WEBVIEW_CALL_VINANDORDERNO = 30773;//关联VIN与运单号

    /**
     * This constructor only builds the view; no settings, clients or bridge exist until setContext
     * runs.
     */
    @SuppressLint("JavascriptInterface")
    public OlaWebView(Context context) {
        super(context);
    }

    /**
     * Use JavascriptInterface NAME
     */
    private final String JAVA_INTERFACE_NAME = "MyBrowserAPI";
    /**
     * Created in a field initializer, so it binds to the Looper of the thread that constructs the
     * view; bridge calls are posted through it to reach that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The host's receiver for bridge messages; null until setContext, and the posted runnables
     * check it again when they run.
     */
    private Handler handler;
    private OlaSharePreference olaSharePreference = null;
    private WebView webView;
    private OlaApplication olaApp;
    /**
     * 当前页面是本地离线包或服务器的页面时，接口才交出用户数据和存储值
     */
    private volatile boolean ownPage = false;
    /**
     * Handle Javascript call
     */
    private Object jsInterface = new Object() {
        // 该方式，可以通过js调用，直接调用原生方法
        @JavascriptInterface
        public void CallCamera(String orderno, String numtype, String status, String gotoUrl, String jsonStr) {
            // status goes through Integer.parseInt, so a non-numeric string throws here before
            // anything is posted; numType is stored as a String, while CallCameraByID stores it as
            // an int under the same key.
            final Bundle bundle = new Bundle();
            bundle.putString("orderno", orderno);
            bundle.putInt("status", Integer.parseInt(status));
            bundle.putString("numType", numtype);
            bundle.putString("jsonStr", jsonStr);
            bundle.putString("gotoUrl", gotoUrl);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked at run time rather than call time, since the handler is read only
                    // when the posted runnable executes.
                    if (handler == null) return;
                    Message msg = handler.obtainMessage();
                    msg.setData(bundle);
                    msg.what = WEBVIEW_CALL_CAMERA;
                    handler.sendMessage(msg);
                }
            });
        }

        @JavascriptInterface
        public void CallCameraByID(String orderno, int numtype, int status, String gotoUrl, String jsonStr) {
            final Bundle bundle = new Bundle();
            bundle.putString("orderno", orderno);
            bundle.putInt("status", status);
            // Same message as CallCamera, but numType is an int here, so the receiver must read
            // the type that matches the call used.
            bundle.putInt("numType", numtype);
            bundle.putString("jsonStr", jsonStr);
            bundle.putString("gotoUrl", gotoUrl);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler == null) return;
                    Message msg = handler.obtainMessage();
                    msg.setData(bundle);
                    msg.what = WEBVIEW_CALL_CAMERA;
                    handler.sendMessage(msg);
                }
            });
        }

        @JavascriptInterface
        public String showAddr() {
            // Pages that fail isOwnPage get an empty string and trigger no location request.
            if (!ownPage) return "";
            //启动百度定位服务
            new BaiduLocation(context).startBaiduLoc();
            // The address comes from whatever row TblLocData holds when this line runs.
            TblLocData tblLocData = new TblLocData(context);
            final HashMap<String, String> map = tblLocData.getLocData();
            if (map.get("addr") != null) {
                return map.get("addr");
            } else {
                // Returned when the stored row has no address, so callers cannot tell it from a
                // real address by type alone.
                return "定位获取失败,请刷新";
            }
        }

        @JavascriptInterface
        public String getLocData() {
            if (!ownPage) return "";
            TblLocData tblLocData = new TblLocData(context);
            final HashMap<String, String> map = tblLocData.getLocData();
            String address = "";
            if (map.get("addr") != null) {
                address = map.get("addr");
            }
            // Concatenated by hand: a missing lat or lon becomes 0.0, and a present one is parsed
            // with Double.parseDouble, so "31.2" gives "lat":31.2, while a non-numeric value
            // throws NumberFormatException.
            return "{\"lat\":" + (map.get("lat") != null ? Double.parseDouble(map.get("lat")) : 0d) +
                    ",\"lon\":" + (map.get("lon") != null ? Double.parseDouble(map.get("lon")) : 0d) +
                    ",\"province\":\"" + (map.get("province") != null ? map.get("province") : "") +
                    "\",\"city\":\"" + (map.get("city") != null ? map.get("city") : "") +
                    "\",\"district\":\"" + (map.get("district") != null ? map.get("district") : "") +
                    "\",\"street\":\"" + (map.get("street") != null ? map.get("street") : "") +
                    "\",\"addr\":\"" + address +
                    "\"}";
        }

        @JavascriptInterface
        public void openCalendar() {
            // Sent straight from the bridge thread with no ownPage check.
            handler.sendEmptyMessage(CommonValue.HANDLER_SELECT_DAY);
        }

        @JavascriptInterface
        public String getUserId() {
            if (!ownPage) return "";
            return olaApp.getUser_id();
        }

        @JavascriptInterface
        public String getSessionKey() {
            if (!ownPage) return "";
            return olaApp.getSSkey();
        }

        @JavascriptInterface
        public String getAcctid() {
            if (!ownPage) return "";
            // Appending an empty string turns the account id into text.
            return olaApp.getAcctId() + "";
        }

        @JavascriptInterface
        public String getFormname() {
            if (!ownPage) return "";
            return olaApp.getSpString("formName", "");
        }

        @JavascriptInterface
        public String getUname() {
            if (!ownPage) return "";
            return olaApp.getUname();
        }

        @JavascriptInterface
        public String getUserInfo() {
            if (!ownPage) return "";
            // Keys are written without quotes and every count is wrapped in quotes, e.g.
            // uname:"a",p_ywcNum:"3"; the counts are those stored by UpdateTaskNum.
            String myJson = "{";
            myJson += "uname:\"" + olaApp.getUname() + "\"";
            myJson += ",acctformname:\"" + olaApp.getSpString("formName", "") + "\"";
            myJson += ",p_ywcNum:\"" + olaSharePreference.getSPInt("p_ywcNum") + "\"";
            myJson += ",p_wwcNum:\"" + olaSharePreference.getSPInt("p_wwcNum") + "\"";
            myJson += ",p_TuiNum:\"" + olaSharePreference.getSPInt("p_TuiNum") + "\"";
            myJson += ",plate_no:\"" + olaSharePreference.getSPString("plate_no") + "\"";
            myJson += "}";
            return myJson;
        }

        @JavascriptInterface
        public void UpdateTaskNum(int p_ywcNum, int p_wwcNum, int p_tuiNum) {
            if (!ownPage) return;
            // These three keys are the ones getUserInfo reads back.
            olaSharePreference.editInt("p_ywcNum", p_ywcNum);
            olaSharePreference.editInt("p_wwcNum", p_wwcNum);
            olaSharePreference.editInt("p_TuiNum", p_tuiNum);
        }

        @JavascriptInterface
        public void showPicList(int flag) {
            // Built with new Message and sent directly from the bridge thread, with no ownPage
            // check.
            Message msg = new Message();
            msg.what = CommonValue.SHOW_PIC_LIST;
            Bundle bundle = new Bundle();
            bundle.putInt("flag", flag);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public String getSpValue(String key) {
            if (!ownPage) return "";
            // Tries a string read first; if it throws or returns empty, falls back to an int read,
            // so a key whose string read yields nothing but whose int read yields 5 returns "5",
            // and "" comes back if both fail.
            String s = "";
            if (olaSharePreference != null) {
                try {
                    s = olaSharePreference.getSPString(key);
                } catch (Exception e) {
                    s = "";
                }
                if (s.length() > 0) {
                    return s;
                }
                try {
                    int i = olaSharePreference.getSPInt(key);
                    s = i + "";
                    return s;
                } catch (Exception e) {
                }
            }
            return s;
        }

        @JavascriptInterface
        public boolean editSpStrValue(String key, String value) {
            if (!ownPage) return false;
            // Returns whatever the preference helper reports for the write.
            return olaSharePreference.editString(key, value);
        }

        @JavascriptInterface
        public boolean editSpIntValue(String key, int value) {
            if (!ownPage) return false;
            return olaSharePreference.editInt(key, value);
        }

        @JavascriptInterface
        public void GetVinData(){
            // Carries no data; only the code WEBVIEW_CALL_VINCANERA_ALL reaches the host handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler == null) return;
                    Message msg = handler.obtainMessage();
                    msg.what = WEBVIEW_CALL_VINCANERA_ALL;
                    handler.sendMessage(msg);
                }
            });


        }

        @JavascriptInterface
        public void UpdateVINANDOrderno(String orderno,String jsonStr){
            // Only the order number and JSON text are passed on; the host handler reads them under
            // these keys.
            final Bundle bundle = new Bundle();
            bundle.putString("orderno",orderno);
            bundle.putString("jsonStr",jsonStr);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handler == null) return;
                    Message msg = handler.obtainMessage();
                    msg.setData(bundle);
                    msg.what = WEBVIEW_CALL_VINANDORDERNO;
                    handler.sendMessage(msg);
                }
            });

        }

    };

    /**
     * Set context
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void setContext(Context context, Handler handler) {
        // Pointing webView at this view means every setting in initWebView applies to this
        // instance.
        this.webView = this;
        this.context = context;
        this.handler = handler;
        // The application object must be an OlaApplication or the cast throws ClassCastException.
        this.olaApp = (OlaApplication) context.getApplicationContext();
        olaSharePreference = OlaSharePreference.getOlaSharePreference(context);
        // Must run last, because initWebView passes context and handler to the clients it creates.
        initWebView();
    }

    /**
     * Init webview
     */
    private void initWebView() {
        // Settings
        WebView.setWebContentsDebuggingEnabled(true);
        // JavaScript must be on for pages to reach the bridge at all.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.requestFocus();
        // Every page loaded, whatever its origin, sees window.MyBrowserAPI, which is why the data
        // methods check ownPage.
        webView.addJavascriptInterface(jsInterface, JAVA_INTERFACE_NAME);
        webView.setVerticalScrollBarEnabled(false);
        //支持js中打开窗口的功能
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //在js中可以保存数值
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webView的大小
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.getSettings().setBuiltInZoomControls(true);//启用内置缩放
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // File access lets pages read local files; the two following settings let file pages reach
        // other file and non-file origins.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        //Android5.0以上 不允许 https 页面混合加载 http 内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, an https page cannot load http subresources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // No cache, so every load is fetched from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置 缓存模式
        // Set client
        webView.setWebChromeClient(new OlaWebChromeClient(context, handler));
        // Subclassed inline so ownPage is refreshed at the start of every navigation.
        webView.setWebViewClient(new OlaWebViewClient(handler) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Set before the superclass call, so the flag already matches the new URL when the
                // parent client handles the event.
                ownPage = isOwnPage(url);
                super.onPageStarted(view, url, favicon);
            }
        });
    }

    /**
     * 本地文件，或与服务器、myURL、mainURL 同一主机的页面
     */
    private boolean isOwnPage(String url) {
        // A null URL parses as empty, which has neither scheme nor host, so isOwnPage returns
        // false.
        Uri uri = Uri.parse(url == null ? "" : url);
        String host = uri.getHost();
        return "file".equals(uri.getScheme()) || (host != null
                && (host.equals(Uri.parse(CommonValue.APPDATA_SERVER).getHost())
                || host.equals(Uri.parse(olaApp.getSpString("myURL", "")).getHost())
                || host.equals(Uri.parse(olaApp.getSpString("mainURL", "")).getHost())));
    }

    /**
     * Used for layout inflation; setContext is still required afterwards.
     */
    public OlaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OlaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setFocusable(boolean focusable) {
        // The argument is ignored and true is always passed, so the view stays focusable.
        super.setFocusable(true);
    }

}
