/*
 * Stores the web dialog's title, URL, orientation flag and size in static fields, then posts
 * AndroidApi.SHOW_WEB_VIEW_MSG to AndroidApi.handlerMsg. The message goes out either at once or
 * after an orientation change. Orientation values are the "0"/"1" strings from
 * AndroidApi.GetScreenOrientation, compared with strNeedLandscape ignoring case.
 */
package com.rallalia.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;

class WebViewDlgMsg {
	public static String m_strTitle;
	public static String m_strUrl;
	public static String m_strNeedLandscape;
	public static String m_strWidth;
	public static String m_strHeight;
	public static String m_strOldScreen;
	private static Activity mainActivity;
	
	static void ShowWebViewDlg(Activity mainActivitySrc,String strTitle,String strUrl,String strNeedLandscape,String strWidth,String strHeight)
	{
		WebViewDlgMsg.mainActivity  = mainActivitySrc;
		WebViewDlgMsg.m_strTitle = strTitle;
		WebViewDlgMsg.m_strUrl = strUrl;
		WebViewDlgMsg.m_strNeedLandscape = strNeedLandscape;
		WebViewDlgMsg.m_strWidth = strWidth;
		WebViewDlgMsg.m_strHeight = strHeight;
		m_strOldScreen= AndroidApi.GetScreenOrientation();
		
		// When the current value equals the requested one, the activity is asked for landscape on
		// "1" or portrait on "0". A thread then checks every 500 ms, with no timeout, until
		// GetScreenOrientation reports the opposite value, and then posts the message once and
		// ends. Any other pair, including values other than "0" and "1", posts at once.
		if((m_strOldScreen.equalsIgnoreCase("1") && WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1"))
				              	 ||(m_strOldScreen.equalsIgnoreCase("0") && WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("0")))
		{
			
			if(m_strOldScreen.equalsIgnoreCase("1"))
	        	WebViewDlgMsg.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        else 
	        	WebViewDlgMsg.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				        
			new  Thread(){
	    		    			
	         	public void run()
	         	{
	         		while (true) {
	         			if((WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1") && AndroidApi.GetScreenOrientation().equalsIgnoreCase("0")) 
	        	                 		||(WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("0") && AndroidApi.GetScreenOrientation().equalsIgnoreCase("1")))
	        	        {
	        	        	Message message=new Message();
	        	             message.what=AndroidApi.SHOW_WEB_VIEW_MSG;
	        	             
	        	             AndroidApi.handlerMsg.sendMessage(message);
	        				return;
	        	        }	        	        
	         			
	         			try {
	         				Thread.sleep(500);
	         			} catch (InterruptedException e) {
	         				e.printStackTrace();
	         			}
	         		}

	             }
	          }.start();						  	        
		}
		else
		{
			Message message=new Message();
	        message.what=AndroidApi.SHOW_WEB_VIEW_MSG;
	        
	        AndroidApi.handlerMsg.sendMessage(message);
		}
	}

}
