/*
 * Drives the charge web dialog (MyWebView) and the portrait web activity (WebViewPortrait) through
 * their public entry points: SdkLogic.sdkCommand, AndroidApi.OpenWebView and
 * AndroidApi.OpenPortraitWeb. It then reaches into the shown WebView through Robolectric's
 * ShadowWebView to read loaded URLs and fetch the clients and the "wst" JavaScript object. That
 * object is used to imitate page script. Each way of closing must hide the dialog and produce the
 * expected answer string. listen() is called just before each action whose answer is then read
 * with lastAnswer().
 */
package com.rallalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;

import com.rallalia.base.AndroidApi;
import com.rallalia.base.MyWebView;
import com.rallalia.base.WebViewPortrait;
import com.rallalia.sdk.SdkLogic;
import com.rallalia.unityandroidbase.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebViewTest extends GameTestBase {
    /**
     * Remembers the newest dialog before sending "open_charge_web" and waits until a different one
     * appears, so a dialog left from an earlier call is never taken for the new one. The arguments
     * are url, title "Charge", rotate flag and an empty last argument; "0" means no forced
     * rotation.
     */
    private MyWebView open(String url, String rotate) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        SdkLogic.sdkCommand("open_charge_web", url, "Charge", rotate, "");
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        MyWebView dialog = (MyWebView) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Finds the view with id R.id.webView and wraps it in its Robolectric shadow. The shadow
     * exposes the last URL loaded and the registered clients and JavaScript interfaces.
     */
    private static ShadowWebView web(Dialog dialog) {
        return shadowOf((WebView) dialog.findViewById(R.id.webView));
    }

    /**
     * idle() runs the queued main-thread work first, so a close posted by the dialog has happened
     * before it is checked.
     */
    private static void closedWith(MyWebView dialog, String answer) {
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(answer, lastAnswer());
    }

    @Test
    public void webDialogShowsUrlAndClosesByButtonBackKeyAndJs() throws Exception {
        MyWebView dialog = open("https://pay.example/charge", "0");
        assertEquals("https://pay.example/charge", web(dialog).getLastLoadedUrl());
        Button close = dialog.findViewById(R.id.btnForward);
        long now = SystemClock.uptimeMillis();
        listen();
        // A DOWN and an UP at the same point make a tap, which is what fires the close button's
        // click.
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        close.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        closedWith(dialog, "webclose|null");

        dialog = open("https://pay.example/2", "0");
        listen();
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        closedWith(dialog, "webclose|null");

        // Calls startFunction on the object registered under "wst", as page script would; it must
        // close the dialog like the button and back key do.
        dialog = open("https://pay.example/3", "0");
        listen();
        ((MyWebView) web(dialog).getJavascriptInterface("wst")).startFunction();
        closedWith(dialog, "webclose|null");

        // With "false" CallbackByJS only passes its text on as "webparam|order=9" and the dialog
        // stays open; with "true" it closes it.
        dialog = open("https://pay.example/4", "0");
        listen();
        ((MyWebView) web(dialog).getJavascriptInterface("wst")).CallbackByJS("order=9", "false");
        idle();
        assertEquals("webparam|order=9", lastAnswer());
        assertTrue(dialog.isShowing());
        ((MyWebView) web(dialog).getJavascriptInterface("wst")).CallbackByJS("", "true");
        // No answer is asserted after the closing call; only the dialog's hiding is checked.
        listen();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void jsAlertDownloadAndOtherHostLinks() throws Exception {
        MyWebView dialog = open("https://pay.example/alert", "0");
        WebView webView = dialog.findViewById(R.id.webView);
        // The JsResult has a no-op callback; getResult() being true afterwards shows the alert was
        // confirmed.
        JsResult result = new JsResult(done -> { });
        assertTrue(web(dialog).getWebChromeClient().onJsAlert(webView, "https://pay.example/alert", "Paid!", result));
        assertTrue(result.getResult());
        idle();
        assertEquals("Paid!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // "PAY.example" differs from the opened host only in case and still loads inside the
        // dialog, so the host match ignores case.
        assertTrue(web(dialog).getWebViewClient().shouldOverrideUrlLoading(webView, "https://PAY.example/next"));
        assertEquals("https://PAY.example/next", web(dialog).getLastLoadedUrl());
        // A link to another host is not loaded: the last URL stays the same and the link leaves as
        // a started intent instead.
        web(dialog).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/x");
        assertEquals("https://PAY.example/next", web(dialog).getLastLoadedUrl());
        assertEquals("https://other.example/x", nextStarted().getDataString());

        // A download is handed on as an ACTION_VIEW intent for the file's URL rather than fetched
        // by the WebView.
        web(dialog).getDownloadListener().onDownloadStart("https://pay.example/app.apk", "", "", "", 10);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://pay.example/app.apk", view.getDataString());
        // Closes the dialog so it does not stay showing after the test.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void rotationIsWaitedForAndRestoredOnClose() throws Exception {
        // The device starts in portrait. Rotate "1" makes OpenWebView request landscape at once,
        // but no dialog may appear while the configuration still reads portrait, even after 700 ms
        // and idling.
        RuntimeEnvironment.setQualifiers("w400dp-h800dp-port");
        Dialog before = ShadowDialog.getLatestDialog();
        AndroidApi.OpenWebView("https://pay.example/land", "Charge", "1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Thread.sleep(700);
        idle();
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Once the qualifiers report landscape, the waiting dialog is shown with the requested
        // URL.
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        MyWebView dialog = (MyWebView) ShadowDialog.getLatestDialog();
        assertEquals("https://pay.example/land", web(dialog).getLastLoadedUrl());
        listen();
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        closedWith(dialog, "webclose|null");
        // Closing the dialog puts the requested orientation back to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void portraitWebShowsUrlAndJsSendsParamAndQuits() {
        // OpenPortraitWeb only starts an activity. Robolectric records the started intent without
        // launching it, so the test builds WebViewPortrait from that intent itself.
        AndroidApi.OpenPortraitWeb("https://game.example/notice", "p1");
        idle();
        Intent intent = nextStarted();
        assertEquals(WebViewPortrait.class.getName(), intent.getComponent().getClassName());
        WebViewPortrait page = Robolectric.buildActivity(WebViewPortrait.class, intent).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The WebView is the first child of the activity's content view.
        ShadowWebView webView = shadowOf((WebView) content.getChildAt(0));
        assertEquals("https://game.example/notice", webView.getLastLoadedUrl());
        // Links to another host are claimed (true) even with a null view argument.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(null, "https://other.example/x"));

        // CallbackByJS with "true" both sends "webparam|gift=1" and finishes the activity.
        listen();
        ((WebViewPortrait) webView.getJavascriptInterface("wst")).CallbackByJS("gift=1", "true");
        idle();
        assertEquals("webparam|gift=1", lastAnswer());
        assertTrue(page.isFinishing());
    }
}
