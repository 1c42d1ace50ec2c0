/*
 * Packs a caution dialog's title, message and button text into a Message and posts it to
 * AndroidApi.handlerMsg. Worker threads such as the download thread use this to request the
 * dialog.
 */
package com.rallalia.base;

import android.os.Message;

//显示提示对话框
class CoutionDlgMsg
{
	public String strTitle;
	public String strMsg;
	public String strBtnConfirm;
	
	public CoutionDlgMsg(String strTitle,String strMsg,String strBtnConfirm)
	{
		this.strTitle=strTitle;
		this.strMsg=strMsg;
		this.strBtnConfirm=strBtnConfirm;
	}
	
	static void ShowCoutionDlg(String mTitle,String mMsg,String mBtnConfirm)
	{
		Message msg=new Message();
		msg.what=AndroidApi.SHOW_COUTION_DLG_MSG;
		msg.obj = new CoutionDlgMsg(mTitle,mMsg,mBtnConfirm);
		// handlerMsg must already be set by AndroidApi initialisation, or this throws a
		// NullPointerException.
		AndroidApi.handlerMsg.sendMessage(msg);
	}
	
}
