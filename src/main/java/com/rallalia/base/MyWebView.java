/*
 * Shows a web page inside a full-screen or sized dialog over the host Activity, with a title bar
 * holding a title and one button. The static InitInfo overloads store the URL, title and layout
 * mode; the constructor reads the window style they set, so one of them must run before the dialog
 * is built. onCreate sizes the window and views, loads the page and wires the page-load, alert,
 * download and JavaScript callbacks. The button, the back key and page JavaScript all end the
 * session by posting a single quit message to AndroidApi.handlerMsg, guarded by bQuitReqIsSend.
 */
package com.rallalia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallalia.unityandroidbase.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyWebView extends Dialog {
    private Button btnForward;
    private WebView webView;
    /**
     * Static because the constructor must pass it to the Dialog superclass before any instance
     * field exists; the InitInfo overloads choose between the full-screen theme and
     * R.style.dialog.
     */
    private static int iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen ;

    public ProgressBar proBar = null;

    /**
     * Shared by every instance: the last InitInfo call decides what the next dialog shows, and
     * strUrl is also the host reference for openOtherHost.
     */
    protected static String strUrl = "";
    protected static String strTitle = "";
    protected static String strNeedRotate = "";
    protected static int needWidth;
    protected static int needHeight;

    /**
     * Set before the quit message is posted, so the button, back key, startFunction and
     * CallbackByJS together send it at most once per dialog.
     */
    private boolean bQuitReqIsSend = false;
    public boolean bPageIsLoaded = false;

    private int iDisWidth = 0;
    private int iDisHeight = 0;
    private int iBtnWidth  = 0;
    private int iBtnHeight = 0;
    private int iBtnX      = 0;
    private int iBtnY      = 0;

    /**
     * Base sizes in a reference frame 720 pixels wide and iFrameHeight high, scaled to the real
     * window in onCreate; iIniTop is the base title-bar height.
     */
    private int iBtnIniWidth  = 101;
    private int iBtnIniHeight = 61;
    private int iBtnIniGapX   = 10;
    private int iBtnIniGapY   = 10;
    private int iIniTop       = 82;

    private int iFrameHeight = 1280;
    private float fFontSize = 40.0f;
    RelativeLayout layout_parent;
    FrameLayout layout_webview;

    public Handler handlerMsg = null;

    private Activity mainActivity = null;

    /**
     * Selects the full-screen theme and clears needWidth and needHeight, so the button uses the
     * press and release images of the non-sized case.
     */
    public static void InitInfo(String new_strUrl,String new_strTitle, String new_strNeedRotate) {
        strUrl = new_strUrl;
        strTitle = new_strTitle;
        strNeedRotate = new_strNeedRotate;
        iWndStyle = android.R.style.Theme_NoTitleBar_Fullscreen;
        needWidth = 0;
        needHeight = 0;
        System.out.println("MyWebView InitInfo:strUrl="+strUrl+",strTitle="+strTitle+",strNeedRotate="+strNeedRotate);
    }

    /**
     * Integer.valueOf throws NumberFormatException if a size is not a decimal integer, and then
     * the URL and title are already changed but the size and style are not.
     */
    public static void InitInfo(String new_strUrl,String new_strTitle,String new_width , String new_height) {
        strUrl = new_strUrl;
        strTitle = new_strTitle;
        strNeedRotate = "0";
        needWidth = Integer.valueOf(new_width);
        needHeight = Integer.valueOf(new_height);
        iWndStyle =R.style.dialog;
        System.out.println("MyWebView InitInfo2:strUrl="+strUrl+",strTitle="+strTitle+
                ",strWidth="+needWidth+",StrHeight="+needHeight);
    }

    /**
     * The cast throws ClassCastException unless the context is an Activity, which later supplies
     * the window size, the main looper and startActivity.
     */
    public MyWebView(Context context) {
        super(context, iWndStyle);
        mainActivity = (Activity)context;
    }
    /**
     * Copies the host Activity's window size onto this dialog; sizes such as MATCH_PARENT are
     * negative, so they fall through to the real screen size.
     */
    public void resetDialogPos()
    {
        WindowManager.LayoutParams paramsActivity= mainActivity.getWindow().getAttributes();

        Log.i("unity", "MainActivity Position["+paramsActivity.x+","+paramsActivity.verticalWeight+"] size["+paramsActivity.width+","+paramsActivity.height+"] gravity["+paramsActivity.gravity+"]");
        WindowManager.LayoutParams paramsDlg = this.getWindow().getAttributes();
        paramsDlg.verticalWeight = paramsActivity.verticalWeight;

        if( (paramsActivity.width > 0) && (paramsActivity.height > 0) )
        {
            paramsDlg.width = paramsActivity.width;
            paramsDlg.height = paramsActivity.height;
        }
        else
        {
            Point outPoint = Plus2Activity.getRealScreenSize(mainActivity.getWindowManager());
            Log.i("unity", "resetDialogPos getRealScreenSize["+outPoint.x+","+outPoint.y+"]");

            paramsDlg.width = outPoint.x;
            paramsDlg.height = outPoint.y;
        }
        getWindow().setAttributes(paramsDlg);
    }

    /**
     * Order matters: the window and content view must exist before resetDialogPos and the size
     * reads, and those sizes feed every later layout step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("MyWebView onCreate,strNeedRotate"+strNeedRotate);
        WindowManager.LayoutParams deckLp = getWindow().getAttributes();
        deckLp.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().setAttributes(deckLp);

        // requestWindowFeature has to come before setContentView, or the platform rejects it once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Back and outside touches therefore never dismiss the dialog; back is handled in
        // onKeyDown instead.
        setCancelable(false);
        setContentView(R.layout.webview);

        resetDialogPos();


        proBar = (ProgressBar) this.findViewById(R.id.loadingbar);
        proBar.setVisibility(View.GONE);

        WindowManager.LayoutParams paramsShow = getWindow().getAttributes();
        iDisWidth = paramsShow.width;
        iDisHeight = paramsShow.height;

        layout_parent=(RelativeLayout)findViewById(R.id.webViewRelativeLayout);
        ViewTreeObserver vto = layout_parent.getViewTreeObserver();


        btnForward = (Button) this.findViewById(R.id.btnForward);

        btnForward.setBackgroundResource(R.drawable.ad_btn_other_0);

        int limitTop = 0;
        int limitBottom = 0;
        int limitSide = 0;
        // In rotate mode the title bar is a tenth of the height and the button scales with it. For
        // example, a height of 1920 gives limitTop 192 and a scale of 192/82 ≈ 2.34, so the button
        // is 236×142 with 23-pixel gaps. The notch height then narrows the width.
        if (strNeedRotate.equalsIgnoreCase("1")){
            Log.i("unity","111111111111111111111111111111111111111");
            limitTop = iDisHeight/10;
            float scaleParam = (float)limitTop/iIniTop;
            iBtnWidth  = (int)(iBtnIniWidth  * scaleParam);
            iBtnHeight = (int)(iBtnIniHeight * scaleParam);
            iBtnX      = (int)(iBtnIniGapX   * scaleParam);
            iBtnY      = (int)(iBtnIniGapY   * scaleParam);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                limitSide = AndroidApi.GetNotchHeight();
            }
        }else{
            // Otherwise sizes scale by width/720 and height/iFrameHeight, multiplying before the
            // integer division. For example, 1080×1920 gives limitTop 123, a button of 151×91 and
            // 15-pixel gaps, and the notch height is taken off the bottom of the web area.
            Log.i("unity","DisplayMetrics["+iDisWidth+"]["+iDisHeight+"]");
            float fRatio = (float) iDisHeight/(float)iDisWidth;
            if (fRatio > 1.65){
                iFrameHeight= 1280;
            }
            limitTop = iIniTop * iDisHeight/iFrameHeight;
            iBtnWidth = iBtnIniWidth * iDisWidth/720;
            iBtnHeight = iBtnIniHeight * iDisHeight/iFrameHeight;
            iBtnX = iBtnIniGapX * iDisWidth/720;
            iBtnY = iBtnIniGapY * iDisHeight/iFrameHeight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                limitBottom = AndroidApi.GetNotchHeight();
            }

        }
        // Uses float math, so 40 at a height of 1920 becomes 60 pixels; each new dialog starts
        // again from 40.
        fFontSize = fFontSize * iDisHeight/iFrameHeight;
        TextView currentTitle = (TextView) this.findViewById(R.id.title);
        currentTitle.setText(strTitle);

        Log.i("unity","DisplayMargin["+limitSide+"]["+limitBottom+"]");

        layout_parent.getLayoutParams().height = limitTop;
        layout_parent.getLayoutParams().width = iDisWidth - limitSide;

        layout_webview=(FrameLayout)findViewById(R.id.webViewFrameLayout);
        // The web area fills whatever the title bar and notch margin leave of the window height.
        layout_webview.getLayoutParams().height = iDisHeight-limitTop-limitBottom;
        layout_webview.getLayoutParams().width = iDisWidth-limitSide;
        AndroidBug5497Workaround.assistActivity(this, limitTop);


        // Button size, margins and font size are applied after the first layout pass, and the
        // listener removes itself so this runs only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                layout_parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnForward.getLayoutParams();
                layoutParams.setMargins(iBtnX, iBtnY, 0, 0);
                layoutParams.width = iBtnWidth;
                layoutParams.height = iBtnHeight;
                btnForward.setLayoutParams(layoutParams);

                TextView currentTitle = (TextView) findViewById(R.id.title);
                currentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,fFontSize);
            }
        });

        // Bound to the main looper so that the WebView callbacks can show or hide the progress bar
        // and open alerts on the UI thread: 1 shows the bar, 2 hides it, 3 shows msg.obj in an
        // alert.
        handlerMsg = new Handler(mainActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1){
                    proBar.setVisibility(View.VISIBLE);
                }else if(msg.what == 2) {
                    proBar.setVisibility(View.GONE);
                }else if(msg.what==3){
                    AlertDialog.Builder builder=new AlertDialog.Builder(mainActivity);
                    builder.setTitle("提示").setMessage((String)msg.obj).setPositiveButton("确定",null);
                    builder.create().show();
                }
            }
        };

        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.requestFocus();
        webView.clearHistory();
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);//设置是否可以缩放
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // 将本地对象映射到JS 此处wst是JS调用本地方法的一个"对象"
        webView.addJavascriptInterface(this,"wst");

        // Returning true means the WebView never navigates by itself: same-host links are loaded
        // again through loadUrl, and other hosts are handed to an external app.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!openOtherHost(mainActivity, strUrl, url))
                    view.loadUrl(url);

                return true;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                bPageIsLoaded = false;
                handlerMsg.sendEmptyMessage(1);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                bPageIsLoaded = true;
                handlerMsg.sendEmptyMessage(2);
                // The WebView becomes visible for any finished page except about:blank.
                if (!url.equalsIgnoreCase("about:blank"))
                {
                    webView.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
                System.out.println("MyWebView:height="+webView.getHeight()+",con="+webView.getContentHeight()+",sclae="+webView.getScale());
            }

        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                // The alert text goes through handlerMsg, and confirm() lets the page's script
                // continue at once, so the alert never blocks it; returning true suppresses the
                // default dialog.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = message;
                handlerMsg.sendMessage(msg);

                result.confirm();
                return true;
            }
        });

        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.clearCache(true);

        webView.clearHistory();
        webView.loadUrl(strUrl);

        // Returning false leaves the event to the button's own handling. In sized mode (both sizes
        // above zero) the press and release images are swapped.
        btnForward.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    if ((needWidth > 0) && (needHeight > 0)){
                        btnForward.setBackgroundResource(R.drawable.ad_btn_other_0);
                    }else{
                        btnForward.setBackgroundResource(R.drawable.ad_btn_other_1);
                    }

                } else if ((event.getAction() == MotionEvent.ACTION_UP)
                        || (event.getAction() == MotionEvent.ACTION_OUTSIDE)
                        || (event.getAction() == MotionEvent.ACTION_CANCEL)){
                    if (event.getAction() == MotionEvent.ACTION_UP){
                        if ((needWidth > 0) && (needHeight > 0)){
                            btnForward.setBackgroundResource(R.drawable.ad_btn_other_1);
                        }else{
                            btnForward.setBackgroundResource(R.drawable.ad_btn_other_0);
                        }

                        if (!bQuitReqIsSend)
                        {
                            // A page still loading is stopped before leaving or loading another
                            // URL.
                            if (!bPageIsLoaded){
                                webView.stopLoading();
                            }

                            // For this one fixed title the button loads a fixed request URL with a
                            // millisecond timestamp instead of quitting; bQuitReqIsSend is not
                            // set, so later presses repeat it.
                            if (strTitle.equals("在线提问")){
                                System.out.println("在线提问");
                                String timestamp = String.valueOf(System.currentTimeMillis());
                                String strUrlSend = "http://chat56.live800.com/live800/ChaterServer?cmd=202&companyID=COMPANY_ID&visitorIDInSession=COMPANY_IDchater&rpcImageId="+timestamp;

                                webView.loadUrl(strUrlSend);
                            }else {
                                bQuitReqIsSend = true;

                                Message msg = new Message();
                                msg.what = AndroidApi.WEB_VIEW_QUIT_MSG;
                                AndroidApi.handlerMsg.sendMessage(msg);
                            }
                        }
                    }
                }


                return false;
            }
        });


    }

    // 只有与打开页面同一主机的链接留在网页窗口(可调用wst)，其他链接交给浏览器
    static boolean openOtherHost(Activity activity, String pageUrl, String url) {
        // Host check: a link on the same host as pageUrl returns false so the caller loads it
        // here. String.valueOf turns a missing page host into the text "null", and a link with no
        // host never matches. On a different host, true is returned even when no app can open the
        // link, because the exception is only logged.
        if (String.valueOf(Uri.parse(pageUrl).getHost()).equalsIgnoreCase(Uri.parse(url).getHost()))
            return false;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; with no history left it posts the quit message once.
        // Both paths return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return false;
            } else {
                if (!bQuitReqIsSend) {
                    bQuitReqIsSend = true;

                    Message msg = new Message();
                    msg.what = AndroidApi.WEB_VIEW_QUIT_MSG;
                    AndroidApi.handlerMsg.sendMessage(msg);
                }

                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from page script; it quits only when the WebView has no history to go back to and no
     * quit has been sent yet.
     */
    @JavascriptInterface
    public void startFunction(){
        System.out.println("js调用了java函数startFunction");
        if (!bQuitReqIsSend) {
            if (!webView.canGoBack()){
                bQuitReqIsSend = true;

                Message msg = new Message();
                msg.what = AndroidApi.WEB_VIEW_QUIT_MSG;
                AndroidApi.handlerMsg.sendMessage(msg);
            }

        }
    }

    /**
     * A strIfQuit of "true" (any case) posts the quit once, and a non-empty strParam is forwarded
     * as WEB_VIEW_PARAM. When both apply, the quit message is queued first.
     */
    @JavascriptInterface
    public void CallbackByJS(String strParam , String strIfQuit)
    {
        System.out.println("js调用了java函数CallbackByJS,strParam="+strParam+",strIfQuit="+strIfQuit);

        if (strIfQuit.equalsIgnoreCase("true") && !bQuitReqIsSend){
            bQuitReqIsSend = true;

            Message msg = new Message();
            msg.what = AndroidApi.WEB_VIEW_QUIT_MSG;
            AndroidApi.handlerMsg.sendMessage(msg);
        }

        if (strParam.length() > 0)
        {
            Message msg = new Message();
            msg.what = AndroidApi.WEB_VIEW_PARAM;
            msg.obj = strParam;
            AndroidApi.handlerMsg.sendMessage(msg);
        }

        return ;
    }

    @JavascriptInterface
    public void CallbackByJSForWXEnjoy(String strLoginCode,String strContent,String strUrl,String strShareType)
    {
        // Inside this method strUrl is the parameter, which shadows the static page URL.
        System.out.println("js调用了java函数CallbackByJSForWXEnjoy,strParam="+strLoginCode+",strContent="+strContent+",strUrl="+strUrl+",strShareType="+strShareType);

        // Forwards only when the app's own package name matches the fixed value and the share type
        // is "2" or "4"; any other call is only logged.
        if (AndroidApi.GetSelfPackageName().equalsIgnoreCase("com.higgs.lobby")){
            if (strShareType.equalsIgnoreCase("2") || strShareType.equalsIgnoreCase("4")){
                AndroidApi.GameShare(strShareType,strLoginCode,strContent,strUrl,"");
            }
        }

        return ;
    }

    // 获取网页源码
    public String getHtmlSource(String pageUrl) {
        StringBuffer html = new StringBuffer();
        try {
            URL url = new URL(pageUrl);
            BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
            String temp;
            while ((temp = br.readLine()) != null) {
                html.append(temp);
            }
            br.close();
        } catch (MalformedURLException e) {
            System.out.println("你输入的URL格式有问题！请仔细输入");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html.toString();
    }

    // 截取title
    public String getTitle(String url) {
        List<String> list = new ArrayList<String>();
        String regexstr = "<title>.*?</title>";
        Pattern pa = Pattern.compile(regexstr);
        Matcher ma =pa.matcher(url);
        while (ma.find()) {
            list.add(ma.group()); //ma.group()为获取整个字段
        }
        String str = "";
        int i = 0;
        for (; i < list.size(); i++) {
            str += list.get(i);
        }
        return outTag(str);

    }

    //去掉网页中的HTML标记
    public String outTag(String inputString) {
        String htmlStr = inputString; //含html标签的字符串
        // The non-greedy pattern removes each tag separately and keeps the text between tags.
        htmlStr = htmlStr.replaceAll("<.*?>", "");
        return htmlStr;
    }


    /**
     * Changes a view, so it must be called on the UI thread and only after onCreate has set the
     * content.
     */
    public void ChangeTitle(String strName)
    {
        TextView currentTitle = (TextView) MyWebView.this.findViewById(R.id.title);
        currentTitle.setText(strName);
    }


    /**
     * Downloads are not handled here: the URL is passed to whatever app answers ACTION_VIEW.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new  Intent(Intent.ACTION_VIEW, uri);
            mainActivity.startActivity(intent);
        }
    }

    @Override
    public void dismiss() {
        // The WebView is destroyed and dropped before the window goes away, so a dismissed
        // instance cannot be shown again.
        webView.destroy();
        webView = null;
        super.dismiss();
    }

}
