/*
 * Runs one background loop that, for hours 11 through 21 local time, asks a push endpoint for
 * messages newer than the last seen ID and shows each one as a notification. The schedule lives in
 * default SharedPreferences. int_key_push_next_tm holds the earliest next poll in epoch seconds,
 * and int_key_push_last_id holds the highest ID seen, so a restarted service picks the schedule
 * back up. The static bStart flag marks the loop as running: onDestroy clears it, and
 * RestartServiceBroadcast reads it.
 */
package com.rallalia.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.rallalia.unityandroidbase.R;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class PushMsgService extends Service {

	public static boolean bStart=false;
	private int iGameID=62;
	private int iPushMinHour=10;
	private int iPushMaxHour=22;
	private int iNoNetSleepTime=600;
	private int iMainActivityRunSleepTime=600;
	private int iErrorPushSleepTime=600;
	/**
	 * Wait times are in seconds. Each sleep adds 5 so the thread wakes just after the stored
	 * next-poll time.
	 */
	private int iSuccessPushSleepTime=60*60;
	private final String strPushUrl="http://push.example/AndroidPushAction/pushMsg.do?";
	private static  final Class<?> clsMainActivity= Plus2Activity.class;
	@Override
	public void onCreate(){
		super.onCreate();
		// A later onCreate while bStart is set starts no second thread.
		if(bStart)
			return;
		System.out.println(" PushMsgService  onCreate----");
		new Thread(){
			@Override
			public void run(){
				bStart=true;
				while(bStart){
					try{
						SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(PushMsgService.this);
						Date dateCurr = new Date();
						int iCurr=(int)(dateCurr.getTime()/1000);
						// The comparisons are strict, so polling happens only when the hour is
						// above iPushMinHour and below iPushMaxHour.
						if(dateCurr.getHours()> iPushMinHour && dateCurr.getHours()< iPushMaxHour ){
							int iNextPushTm = sharedPreferences.getInt("int_key_push_next_tm", 0);
				
				
				// A stored time still in the future, including one left by an earlier run, is
				// waited out first.
				if (iCurr < iNextPushTm) {
					int iSleepTime=iNextPushTm - iCurr+5;
					System.out.println(" no next tm sleep  "+iSleepTime);
					Thread.sleep(iSleepTime * 1000);
					continue;
				}

				ConnectivityManager connectivityManager = (ConnectivityManager)PushMsgService.this.getSystemService(
						Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
				
				if (activeNetwork == null
						|| (activeNetwork.isAvailable() && activeNetwork.isConnected())==false) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("int_key_push_next_tm", iCurr
							+ iNoNetSleepTime);
					editor.commit();
					System.out.println(" no net   sleep"+(iNoNetSleepTime+5));
					Thread.sleep((iNoNetSleepTime+5) * 1000);
					continue;
				}
				if (IsMainActivityRun()) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("int_key_push_next_tm", iCurr + iMainActivityRunSleepTime);
					editor.commit();
					System.out.println("mainactivity run   sleep"+(iMainActivityRunSleepTime+5));
					Thread.sleep((iMainActivityRunSleepTime+5) * 1000);
					continue;
				}
				int iPushLastMsgId=sharedPreferences.getInt("int_key_push_last_id", 0);
				String strApi=strPushUrl+"lastMsgId="+iPushLastMsgId+"&gameId="+ iGameID +"&version="+GetPackageVersionName();
				String strRetGet=GetHttpResponse(strApi);
				// Any reply not starting with S or s counts as an error, and so does a failed
				// request (null). Either case defers the next poll by iErrorPushSleepTime.
				if(strRetGet==null || (strRetGet.indexOf("S")!=0 && strRetGet.indexOf("s")!=0))
				{
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("int_key_push_next_tm", iCurr + iErrorPushSleepTime);
					editor.commit();
					System.out.println("get msg error   sleep"+(iErrorPushSleepTime+5));
					Thread.sleep((iErrorPushSleepTime+5) * 1000);
					continue;
				}
				// Drops the first two characters, then reads '#'-separated entries of the form
				// id&text&title. Entries without exactly three fields or with a non-numeric id are
				// skipped. Example: a remainder of 12&a&b#13&c&d shows notices 12 and 13 and
				// stores 13 as the last ID.
				strRetGet=strRetGet.substring(Math.min(2, strRetGet.length()));
				String []strAryNews=strRetGet.split("#");
				for(int i=0;i<strAryNews.length;++i) {
					String strFind=strAryNews[i];
					String []strTmp=strFind.split("&");
					if(strTmp.length==3)
					{
						int iFindID;
						try{ iFindID=Integer.valueOf(strTmp[0]); }catch(NumberFormatException e){ continue; }
						if(iFindID>iPushLastMsgId)
							iPushLastMsgId=iFindID;
						SendNotice(iFindID, strTmp[1], strTmp[2]);
					}
				}
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("int_key_push_last_id", iPushLastMsgId);
				editor.putInt("int_key_push_next_tm", iCurr + iSuccessPushSleepTime);
				editor.commit();
				System.out.println("get msg success   sleep"+(iSuccessPushSleepTime+5));
				Thread.sleep((iSuccessPushSleepTime+5) * 1000);
				continue;
						}

						else
						{
							// Outside the window the thread sleeps until the hour after
							// iPushMinHour. At hour 8 that is (10-8+1) = 3 hours, and at hour 22
							// it is (24-22+1+10) = 13 hours.
							int iSleepTime=0;
							if(dateCurr.getHours() <= iPushMinHour)
							{
								iSleepTime=(iPushMinHour-dateCurr.getHours() +1)*60*60;
							}
							else
							{
								iSleepTime=(24-dateCurr.getHours()+1+iPushMinHour)*60*60;
							}
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putInt("int_key_push_next_tm", iCurr + iSleepTime);
							editor.commit();
							System.out.println(" check hour  sleep  "+iSleepTime+"   hour  "+(iSleepTime/(60*60)));
							Thread.sleep((iSleepTime+5) * 1000);
					}
				}catch (InterruptedException e){
					
				}
			}
		}}.start();
	}
	@Override
	public void onStart(Intent intent, int i){
		super.onStart(intent, i);
		System.out.println(" PushMsgService  onStart----");
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Clearing the flag ends the loop only after its current sleep, since nothing interrupts
		// the thread.
		bStart=false;
		System.out.println(" PushMsgService  onDestroy ----");
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean IsMainActivityRun(){
		return false;
	}
	/**
	 * Returns the app's versionName, or an empty string if the package lookup fails.
	 */
	private String GetPackageVersionName()
	{
		PackageManager pm=this.getPackageManager();
		try
		{
			PackageInfo pkginfo=pm.getPackageInfo(this.getPackageName(), 0);
			return pkginfo.versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{

		}

		return "";
	}
	/**
	 * Reads the whole body as UTF-8 in 2048-character chunks, with 5 s connect and 10 s read
	 * timeouts. Any exception returns null.
	 */
	private String GetHttpResponse(String strURL){
		String strRes="";
		try
		{
			URL url=new URL(strURL);
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			int ilen=0;
			char buf[]=new char[0x800];
			InputStreamReader in=new InputStreamReader(conn.getInputStream(), "UTF-8");
			while(true){
				ilen=in.read(buf);
				if(ilen<=0)
					break;
				strRes += new String(buf, 0, ilen);
			}
			in.close();
		}
		catch(Exception ex)
		{
			strRes=null;
		}
		System.out.println("GetHttpResponse     in "+strURL+"  res  "+strRes);
		return strRes;
	}


/**
 * Uses the message ID as the notification ID, so a repeated ID replaces the earlier notice. The
 * text serves as both ticker and body. Tapping the notice opens Plus2Activity and dismisses it.
 */
private void SendNotice(int iNoticeID,String strTmNotice,String strTitleNotice){
	NotificationManager myNM=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	CharSequence tickerText=strTmNotice;
	Intent notificationIntent = new Intent(this,clsMainActivity );
	PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	notificationIntent, 0);
	Notification notification = new NotificationCompat.Builder(this, "normal_channel").setSmallIcon(R.drawable.app_icon)
			.setTicker(tickerText).setContentTitle(strTitleNotice).setContentText(strTmNotice).setContentIntent(contentIntent).build();

	notification.flags |= Notification.FLAG_AUTO_CANCEL;
	notification.defaults |= Notification.DEFAULT_SOUND;

	myNM.notify(iNoticeID, notification);

}
}
