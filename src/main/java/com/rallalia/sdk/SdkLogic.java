/*
 * Static bridge between the Unity game and the payment code. init stores the game's activity, and
 * initSdk uses it to start Play Billing for channel 10001 and creates the handler. sdkPay packs
 * its arguments into a Message. SdkHandler unpacks that Message and forwards the payment to
 * payInstance when set, else to GoogleBilling. Calls must come in order: init, then initSdk, then
 * the payment calls. The lifecycle hooks only log, except onActivityResult, which forwards to
 * payInstance.
 */
package com.rallalia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rallalia.base.AndroidApi;

public class SdkLogic{
    
    /**
     * Checked before every forward; while it is null, payments go to googleBilling.
     */
    private static SdkPay payInstance;
    private static SdkHandler sdkHandler;

    /**
     * Set only by initSdk with channel 10001; closeGooglePay, getUnFinishedOrderStatus and the
     * handler's fallback dereference it without a check.
     */
    private static GoogleBilling googleBilling;

    private static Activity m_mainActivity = null; //unity的主Activity
    
    /**
     * The what-code that SdkHandler routes to the payment path.
     */
    static final int PAY_MSG = 1;

    public static void init(Activity mainActivity){
        m_mainActivity = mainActivity;
    }

    public static void SetDebugMode(boolean isDebug){
        if(payInstance != null)
        {
            payInstance.SetDebugMode(isDebug);
        }
    }

    public static void initSdk(int channelID)
    {
        Log.d("SdkLogic", "unity initSdk");

        // Only channel 10001 sets up Play Billing, while the handler below is created for every
        // channel.
        if (channelID == 10001) {//googleplay
            googleBilling = GoogleBilling.getInstance();
            googleBilling.Init(m_mainActivity);
        }
        // The no-argument Handler binds to the calling thread's Looper, so initSdk must run on a
        // thread that has one, and handleMessage runs on that thread.
        sdkHandler = new SdkHandler();	
    }
    
    public static void sdkLogin(String param1, String param2, String param3, String param4, String param5)
    {
        System.out.println("unity sdkLogin in sdkLogic ----- " + param1 + " " + param2 + " " + param3  + " " + param4  + " " + param5  + ":");
    }
    
    public static void sdkPay(String param1, String param2, String param3, String param4){
        System.out.println("unity sdkPay in sdkLogic ----- " + param1 + " " + param3  + " " + param4);

        // param2 must parse as an int, or NumberFormatException leaves sdkPay before anything is
        // sent; the handler takes its pay code from param1, so arg1 is only logged.
        int payCode = Integer.valueOf(param2);

        Message msg = new Message();
        msg.what = PAY_MSG;
        msg.arg1 = payCode;
        // For example, "3&ORD1&gem_100" splits back into three fields. No field may contain '&'.
        // An empty param4 leaves only two fields after split, and params[2] throws inside the
        // handler's catch.
        msg.obj = param1 + "&" + param3 + "&" + param4;
        
        // Throws if initSdk has not run yet, since sdkHandler is still null.
        sdkHandler.sendMessage(msg);		
    }
    
    public static String sdkCommand(String type, String cmd, String param1, String param2, String param3)
    {
        System.out.println("unity sdkCommand in sdkLogic ----- " + type + " " + cmd + " " + param1  + " " + param2  + " " + param3  + ":");
        // Only open_charge_web does anything, and every type returns "1".
        if(type.compareTo("open_charge_web") == 0) {
            AndroidApi.OpenWebView(cmd, param1, param2);                
        }
        return "1";
    }
    
    public static void closeGooglePay(String param1, String param2, String param3, String param4, String param5){
        System.out.println("unity closeGooglePay in sdkLogic ----- " + param1 + " " + param2 + " " + param3  + " " + param4  + " " + param5);
        // Needs initSdk with channel 10001 first.
        googleBilling.closeGooglePay();
    }

    public static String getUnFinishedOrderStatus(String param1, String param2, String param3, String param4, String param5){
        return googleBilling.getUnFinishedOrderStatus();
    }
    
    public static class SdkHandler extends Handler {
        
		@Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_MSG:{
                    try
                    {
                        System.out.println("unity msg.obj = " + msg.obj.toString() + " msg.arg1=" +msg.arg1);
                        String[] params = msg.obj.toString().split("&");
                        
                        // Parse failures, a missing field and a null googleBilling all end in the
                        // catch, which only prints the trace, so the game gets no pay callback for
                        // them.
                        int payCode = Integer.valueOf(params[0]);
                        if(payInstance != null)
                        {
                            payInstance.pay(params[1], params[2]);
                        } else {
                            googleBilling.Pay(payCode, params[1], params[2]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                default: {
                    super.handleMessage(msg);
                }
            }
        }
        
    }
    
    /**
     * This and the lifecycle hooks below only log.
     */
    public static void onResume()
    {
        System.out.println("unity onResume in sdkLogic ----- ");
    }
    
    public static void onPause()
    {
        System.out.println("unity onPause in sdkLogic ----- ");
    }  
    
    public static void onDestroy()
    {
        System.out.println("onDestroy in sdkLogic ----- ");
    }
    
    public static void onStop()
    {
        System.out.println("onStop in sdkLogic ----- ");
    }
    
    public static void onStart()
    {
        System.out.println("onStart in sdkLogic ----- ");
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        System.out.println("onActivityResult in sdkLogic ----- ");
        // Activity results reach only the SdkPay route.
        if(payInstance != null)
        {
            payInstance.onActivityResult(requestCode, resultCode, data);
        }
    }
    
}
