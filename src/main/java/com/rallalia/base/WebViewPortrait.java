/*
 * Loads the url extra in a WebView with JavaScript on and passes every navigation, along with that
 * starting url, to MyWebView.openOtherHost; a true answer stops the WebView from loading it.
 * CallbackByJS is exposed to page scripts. Script calls arrive off the main thread, so
 * CallbackByJS only posts messages to AndroidApi.handlerMsg.
 */
package com.rallalia.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//竖屏网页，由AndroidApi.OpenPortraitWeb打开
public class WebViewPortrait extends Activity {
    public static final String EXTRA_URL = "url";
    public static Activity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwritten by each new instance and not cleared here.
        mainActivity = this;
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return MyWebView.openOtherHost(WebViewPortrait.this, getIntent().getStringExtra(EXTRA_URL), url);
            }
        });
        // 与MyWebView相同，JS通过"wst"调用本地方法
        webView.addJavascriptInterface(this, "wst");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @JavascriptInterface
    public void CallbackByJS(String strParam, String strIfQuit) {
        System.out.println("WebViewPortrait CallbackByJS,strParam=" + strParam + ",strIfQuit=" + strIfQuit);
        // An empty parameter posts nothing, and the parameter is posted before the quit message so
        // the handler sees the data first; "TRUE" in any case also quits.
        if (strParam.length() > 0) {
            Message msg = new Message();
            msg.what = AndroidApi.WEB_VIEW_PARAM;
            msg.obj = strParam;
            AndroidApi.handlerMsg.sendMessage(msg);
        }
        if (strIfQuit.equalsIgnoreCase("true")) {
            AndroidApi.handlerMsg.sendEmptyMessage(AndroidApi.QUIT_PORTRAIT_WEB);
        }
    }
}
