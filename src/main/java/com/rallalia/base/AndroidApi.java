/*
 * Static bridge that lets a Unity game reach Android features on its hosting activity. It covers
 * device, locale and network queries, permission checks, asset and file copies, sharing,
 * installing and launching apps, SMS, web views, launch-intent data and display cutout size.
 * IniAndroidApi must run first: it stores the activity in mainActivity and builds handlerMsg, and
 * nearly every method dereferences one of them. Work that must touch the UI is posted to
 * handlerMsg as a Message whose what is one of the *_MSG codes, and GCMsgHandler's switch performs
 * it on the looper of the thread that called IniAndroidApi. Results reach Unity either as return
 * strings or through SendUnityMsg, which uses the one-shot target stored by SetCallBack.
 */
package com.rallalia.base;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import com.rallalia.notchUtils.HwNotchUtils;
import com.rallalia.notchUtils.MeizuNotchUtils;
import com.rallalia.notchUtils.OppoNotchUtils;
import com.rallalia.notchUtils.RomUtils;
import com.rallalia.notchUtils.VivoNotchUtils;
import com.rallalia.notchUtils.XiaomiNotchUtils;
import com.rallalia.share.Share2;
import com.rallalia.unityandroidbase.R;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidApi {

	/**
	 * Written only by SetCmdLine and read only by GetCmdLine; starts as the empty string.
	 */
	static String g_strCmdLine = "";	

	/**
	 * One 10 KB buffer shared by every CopyModelToSdcard call, so a copy never allocates its own
	 * buffer.
	 */
	static byte[] tmpBuffer = new byte[10*1024];

	/**
	 * Values for Message.what posted to handlerMsg. They only need to be distinct from one another
	 * so GCMsgHandler's switch can tell them apart.
	 */
	public static final int SHOW_COUTION_DLG_MSG = 161;
	public static final int SHOW_DOWNLOAD_DLG_MSG = 162;
	public static final int SHOW_WEB_VIEW_MSG = 163;
	public static final int GAME_EXIT_MSG = 164;
	public static final int WEB_VIEW_QUIT_MSG = 165;
	public static final int SHOW_TIPS_MSG = 166;
	public static final int SHOW_UPDATE_DLG_MSG = 167;
	public static final int SHOW_BAIDU_PUSH_MSG = 168;
	public static final int BAIDU_RESPONSE_MSG = 169;
	public static final int SHOW_PORTRAIT_WEB = 179;
	public static final int WEB_VIEW_PARAM = 178;
	public static final int QUIT_PORTRAIT_WEB = 180;

	/**
	 * Battery percentage from the last battery broadcast handled by GetDevicePower's receiver;
	 * stays -1 until the first one arrives.
	 */
	public static int iLevel = -1;
	/**
	 * Cache shared by GetSDResPath and GetSDExternalPath: once either stores a non-empty path,
	 * both return that path, whichever one computed it.
	 */
	public static String m_strSdPath = "";
	/**
	 * Extras of the first non-null intent given to recordStartBundle; later intents never replace
	 * it, and the push-data methods edit it in place.
	 */
	static private Bundle startExtra;
	/**
	 * Data URI of the most recent ACTION_VIEW intent seen by recordStartBundle; stays null when
	 * the app was started any other way.
	 */
	static private Uri startUri;

	/**
	 * The target is consumed by the next SendUnityMsg, which clears both fields, so the game must
	 * call this again before every reply it expects.
	 */
	public static void SetCallBack(String gameObjectName,String callbackFunction)
	{
		m_callbackGameObject = gameObjectName;
		m_callbackFunction = callbackFunction;
	}

	/**
	 * Runtime permissions exist only from API 23. Below that, storage access is granted at install
	 * time, so the check returns true without asking.
	 */
	static public boolean checkHasSDPermission()
	{
		if(android.os.Build.VERSION.SDK_INT < 23) {
			return true;
		}
		int hasSDWritePermission = mainActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return hasSDWritePermission == PackageManager.PERMISSION_GRANTED;
	}

	static public void requestPermission(String[] permissions)
	{
		// Returns at once; the user's answer reaches the activity's onRequestPermissionsResult
		// with request code 321, not this class.
		mainActivity.requestPermissions(permissions, 321);
	}

	/**
	 * Opens a page in the app with package com.facebook.katana when it is installed. Otherwise it
	 * falls back to OpenBrowser with the plain url.
	 */
	public static void OpenFanPage(String url, String pageId) {
		String ref = null;

		PackageManager packageManager = mainActivity.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					"com.facebook.katana", 0);
			// Installed version codes at or above the fixed threshold get the facewebmodal form
			// that wraps the full url; older ones get the form built from pageId.
			if (packageInfo.versionCode >= 3002850)
				ref = "fb://facewebmodal/f?href=" + url;
			else
				ref = "fb://page/" + pageId;
		} catch (PackageManager.NameNotFoundException e) {
			OpenBrowser(url);
			return;
		}

		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(ref);
		intent.setData(content_url);
		// This call is outside the try block, so an ActivityNotFoundException from a device that
		// cannot resolve the fb: URI propagates to the caller.
		mainActivity.startActivity(intent);
	}

	/**
	 * Opens the system "app details" screen for this package, where the user can grant permissions
	 * by hand.
	 */
	public static void openAppSetting()
	{
		Intent localIntent = new Intent();
		localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		localIntent.setData(Uri.fromParts("package", GetSelfPackageName(), null));
		mainActivity.startActivity(localIntent);
	}

	/**
	 * Opens this app's notification settings. Any exception, such as a missing settings screen,
	 * falls back to the app details screen.
	 */
	public static void openNotificationSetting()
	{
		try {
			Intent intent = new Intent();
			ApplicationInfo appInfo = mainActivity.getPackageManager().getApplicationInfo(
					GetSelfPackageName(),
					PackageManager.GET_META_DATA);
			intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

			// The package is supplied under both the provider extra keys and the
			// app_package/app_uid keys, so a settings screen that reads either set finds it.
			intent.putExtra("android.provider.extra.APP_PACKAGE", GetSelfPackageName());
			intent.putExtra("android.provider.extra.CHANNEL_ID", appInfo.uid);

			intent.putExtra("app_package", GetSelfPackageName());
			intent.putExtra("app_uid", appInfo.uid);
			mainActivity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			openAppSetting();
		}
	}

	/**
	 * Unity GameObject name and method name for the next SendUnityMsg; an empty value means no
	 * reply is pending.
	 */
	static String m_callbackGameObject = "";
	static String m_callbackFunction = "";

	/**
	 * Copies the pending target, clears it, then sends once. If either name is empty, the message
	 * is dropped silently. Payloads in this class are pipe-separated strings with a leading tag,
	 * such as "webclose|…", "sdkpayrt|…" and "webparam|…".
	 */
	public static void SendUnityMsg(String strMsg)
	{
		String strGameObjectName = m_callbackGameObject;
		String strFunctionName = m_callbackFunction;
		if (strGameObjectName != "" && strFunctionName != "") {
			// Clearing happens before the send, so a second message before the next SetCallBack is
			// dropped rather than delivered to the old target.
			m_callbackGameObject = "";
			m_callbackFunction = "";
			System.out.println("send: " + strGameObjectName + " " + strFunctionName + " " + strMsg);
			UnityPlayer.UnitySendMessage(strGameObjectName, strFunctionName, strMsg);
			if (strMsg.startsWith("webparam")) {
			}
		}
	}

	public static void SetCmdLine(String str)
	{
		g_strCmdLine = str;
	}

	public static String GetCmdLine()
	{
		return g_strCmdLine;
	}

	/**
	 * Replaces des_path with a byte copy of the asset src_path and returns true. Any IOException
	 * is printed and returns false, which can leave a partial destination file.
	 */
	public static boolean CopyModelToSdcard(String src_path, String des_path) {
		try {
			File fl = new File(des_path);
			if (fl.exists()) {
				fl.delete();
			}

            AssetManager am = mainActivity.getResources().getAssets();
			InputStream is = am.open(src_path);

			OutputStream ous = new FileOutputStream(des_path);

			// read returns -1 only at end of stream; positive counts are written, and the loop
			// keeps going until that -1.
			while (true) {
				int ct = is.read(tmpBuffer);
				if (ct > 0) {
					ous.write(tmpBuffer, 0, ct);
				}
				if (ct < 0) {
					break;
				}
			}

			ous.flush();
			ous.close();

			is.close();

			System.out.println("CopyModelToSdcard: " + src_path + " "
					+ des_path);
			return true;

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("CopyModelToSdcard Exception: " + src_path + " "
					+ des_path);
			return false;
		}
	}

	/**
	 * Inserts the image file into the MediaStore image table, then asks the media scanner to index
	 * the returned content URI. Only FileNotFoundException and IOException are caught.
	 */
	public static void saveImageToGallery(String strPath) {
		File file = new File(strPath);
		try {

			Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(mainActivity.getContentResolver(),
					file.getAbsolutePath(), file.getName(), null));

			mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bytes of memory the system reports as available, from ActivityManager.MemoryInfo.availMem;
	 * this is system-wide, not this process's free heap.
	 */
	public static long GetFreeMemory() {
		ActivityManager am = (ActivityManager) mainActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outInfo);
		return outInfo.availMem;
	}

	public static int GetTimeZone() {
		// The raw offset ignores daylight saving, and integer division truncates toward zero:
		// +5:30 is 19,800,000 ms / 3,600,000 = 5, and -3:30 gives -3.
		int tz = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);
		return tz;
	}

	public static String GetSelfPackageName() {
        return mainActivity.getPackageName();
	}

	/**
	 * The argument is ignored. Exit is posted as GAME_EXIT_MSG, so finish and process kill run on
	 * the handler's thread.
	 */
	public static void GameExit(String str) {
		{
			Message m = new Message();
			m.what = GAME_EXIT_MSG;
			handlerMsg.sendMessage(m);
		}
	}

	/**
	 * True only for MEDIA_MOUNTED, the read-write state; MEDIA_MOUNTED_READ_ONLY and every other
	 * state return false.
	 */
	public static boolean IsSDCardExist() {
		String sdcard = android.os.Environment.getExternalStorageState();
		if (sdcard.equals(android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns "" for a null serial and caps the value at 40 characters.
	 */
	public static String GetBuildSerial() {
		if (Build.SERIAL == null) {
			return "";
		}

		if (Build.SERIAL.length() > 40) {
			return Build.SERIAL.substring(0, 40);
		} else {
			return Build.SERIAL;
		}
	}

	/**
	 * Same API 23 gate as checkHasSDPermission, applied to READ_PHONE_STATE.
	 */
	static public boolean checkHasRPSPermission()
	{
		if(android.os.Build.VERSION.SDK_INT < 23) {
			return true;
		}
		int hasSDWritePermission = mainActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
		return hasSDWritePermission == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns false only when Plus2Activity.gaid equals "100", ignoring case; "101" counts as OK
	 * here, unlike in GetGAID and GetMacAddr.
	 */
	public static boolean getGaidOk() {
		if (Plus2Activity.gaid.equalsIgnoreCase("100")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Build.BRAND capped at 31 characters.
	 */
	public static String GetDeviceBrand() {
		String strValue = Build.BRAND;
		if (strValue.length() > 31)
			strValue = strValue.substring(0, 31);
		return strValue;
	}

	/**
	 * On API 24 and up it uses the user's first preferred locale. toString gives forms such as
	 * "en_US", or just "en" when the locale has no country.
	 */
	public static String GetDeviceLanguage() {
		Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= 24)
            locale = LocaleList.getDefault().get(0);
        else
            locale = Locale.getDefault();
		return locale.toString();
	}

    /**
     * Returns the literal string "null" for either sentinel value "100" or "101"; otherwise
     * returns the id prefixed with "g_".
     */
    public static String GetGAID() {
        if (Plus2Activity.gaid.equalsIgnoreCase("100")
                || Plus2Activity.gaid.equalsIgnoreCase("101")) {
            return "null";
        }
        return "g_" + Plus2Activity.gaid;
    }

	/**
	 * No hardware address is read. With a sentinel gaid it returns "id_" plus
	 * Settings.Secure.ANDROID_ID, or "" when that is null; otherwise it returns "g_" plus the
	 * gaid. Either result is capped at 40 characters.
	 */
	public static String GetMacAddr() {
		String strValue;

        if (Plus2Activity.gaid.equalsIgnoreCase("100")
                || Plus2Activity.gaid.equalsIgnoreCase("101")) {
            String data = Settings.Secure.getString(
                    mainActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (data == null) return "";
            strValue = "id_" + data;
        } else {
            strValue = "g_" + Plus2Activity.gaid;
        }
		if (strValue.length() > 40)
			strValue = strValue.substring(0, 40);
		return strValue;
	}

	/**
	 * Reports only connected, available networks. Any type other than Wi-Fi, Ethernet included, is
	 * labelled "3G/GPRS".
	 */
	public static String GetNetStatusName() {
		String strNetStatus = "";

		ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null && activeNetInfo.isAvailable()
				&& activeNetInfo.isConnected()) {
			if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				strNetStatus = "WIFI";
			} else {
				strNetStatus = "3G/GPRS";
			}
		} else {
			strNetStatus = "NO NETWORK";
		}

		return strNetStatus;
	}

	/**
	 * "1" means height is greater than width; a square display counts as "0".
	 */
	public static String GetScreenOrientation() {
		DisplayMetrics dm = new DisplayMetrics();

		mainActivity.getWindowManager()
				.getDefaultDisplay().getMetrics(dm);

		int iWidth = dm.widthPixels;
		int iHeight = dm.heightPixels;
		if (iHeight > iWidth) {
			return "1";
		} else {
			return "0";
		}
	}

	/**
	 * Only the title, message and OK label are forwarded to CoutionDlgMsg.ShowCoutionDlg.
	 */
	public static void ShowOSMsg(String strTitle, String strMsg, String strOK,
			String strCancel) {
		CoutionDlgMsg.ShowCoutionDlg(strTitle, strMsg, strOK);
	}

	/**
	 * Build.VERSION.RELEASE capped at 31 characters.
	 */
	public static String GetOsVersion() {
		String strValue = Build.VERSION.RELEASE;
		if (strValue.length() > 31)
			strValue = strValue.substring(0, 31);
		return strValue;
	}

	/**
	 * Despite its name, this returns Build.MODEL, the device model, capped at 31 characters.
	 */
	public static String GetDeviceUserName() {
		String strValue = Build.MODEL;
		if (strValue.length() > 31)
			strValue = strValue.substring(0, 31);
		return strValue;
	}

	/**
	 * The handler's SHOW_UPDATE_DLG_MSG case passes the URL to DownLoadApk.Download with the label
	 * "Update".
	 */
	public static void UpdateApkByUrl(String strUrl) {
		System.out.println("UpdateApkByUrl  " + strUrl);
		{
			Message m = new Message();
			m.what = SHOW_UPDATE_DLG_MSG;
			m.obj = strUrl;
			handlerMsg.sendMessage(m);
		}
	}

	/**
	 * Calls WebViewDlgMsg.ShowWebViewDlg directly, passing empty strings for its last two
	 * arguments.
	 */
	public static void OpenWebView(String strUrl, String strTitle,
			String strNeedRotate) {
		System.out.println("OpenWebView   " + strUrl + "  " + strTitle + " "
				+ strNeedRotate);
		WebViewDlgMsg.ShowWebViewDlg(mainActivity, strTitle, strUrl,
                strNeedRotate, "", "");

	}

	/**
	 * Only the URL travels in the message; the handler starts WebViewPortrait with it.
	 * strPartnerId is written to the log only.
	 */
	public static void OpenPortraitWeb(String strUrl, String strPartnerId) {
		{
			Message m = new Message();
			m.what = SHOW_PORTRAIT_WEB;
			m.obj = strUrl;
			handlerMsg.sendMessage(m);
		}
		System.out.println("OpenPortraitWeb   " + strUrl + "  " + strPartnerId);
	}

	// "1" if the SIM card is ready
	public static String CanSendSMS() {
		// Every SIM state other than SIM_STATE_READY, such as absent, PIN-locked or unknown,
		// yields "0".
		String result = "0";
		TelephonyManager teleManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		int state = teleManager.getSimState();
		if (state == TelephonyManager.SIM_STATE_READY) {
			result = "1";
		}

		return result;
	}

	static String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	static String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";

	/**
	 * Text without the marker "nsjzc" is split by divideMessage into parts no longer than one SMS
	 * each, then sent as a multipart message without status intents. Text with the marker is sent
	 * as a single SMS whose sent-status PendingIntent wraps an empty Intent. Exceptions are
	 * printed and never reported back.
	 */
	public static void SendSMS(String message, String desPhone) {
		SmsManager smsManager = SmsManager.getDefault();
		try {
			if (message.indexOf("nsjzc") == -1) {
				ArrayList<String> texts = smsManager.divideMessage(message);
				smsManager.sendMultipartTextMessage(desPhone, null, texts,
						null, null);
			} else {
				PendingIntent pi = PendingIntent.getBroadcast(mainActivity, 0,
						new Intent(), 0);
				smsManager.sendTextMessage(desPhone, null, message, pi, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("DesPhone " + desPhone);
		System.out.println("SendSMS " + message);
	}

	/**
	 * A 14-character number starting with "+86" loses that prefix, leaving its 11 digits. Any
	 * other length except exactly 11, and a null number, becomes the string "null".
	 */
	public static String GetPhoneNum() {
        TelephonyManager tManager = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String strphone = tManager.getLine1Number();
		if (strphone != null) {
			if (strphone.length() == 14 && strphone.startsWith("+86")) {
				strphone = strphone.substring(3);
			} else if (strphone.length() != 11) {
				strphone = "null";
			}
		} else {
			strphone = "null";
		}
		System.out.println("GetPhoneNum  " + strphone);
		return strphone;
	}

	public static String GetNetWorkOperator() {
		return new SIMCardInfo(mainActivity).getProvidersName();
	}

	/**
	 * Returns "1" when the whole string matches any of three patterns; each is 11 characters: '1',
	 * a two-character segment code, then eight digits. A new Pattern is compiled for each pattern
	 * on every call.
	 */
	public static String CheckPhoneNumCorrect(String strPhone) {
		// 移动号段
		String patternChinaMoblie = "^[1]{1}(([3]{1}[4-9]{1})|([5]{1}[0-2|7-9]{1})|([8]{1}[2|3|4|7|8]{1})|([4]{1}[7]{1}))[0-9]{8}$";
		// 联通号段
		String patternChinaUnicom = "^[1]{1}(([3]{1}[0-2]{1})|([5]{1}[5|6]{1})|([8]{1}[5|6]{1}))[0-9]{8}$";
		// 电信号段
		String patternChinaTelecom = "^[1]{1}(([3]{1}[3]{1})|([5]{1}[3]{1})|([8]{1}[0|1|9]{1}))[0-9]{8}$";

		Pattern p = Pattern.compile(patternChinaMoblie);
		Matcher m = p.matcher(strPhone);
		if (m.matches()) {
			return "1";
		}

		p = Pattern.compile(patternChinaUnicom);
		m = p.matcher(strPhone);
		if (m.matches()) {
			return "1";
		}

		p = Pattern.compile(patternChinaTelecom);
		m = p.matcher(strPhone);
		if (m.matches()) {
			return "1";
		}

		return "0";
	}

	public static String CheckNickNameCorrect(String strNickName) {
		// The match must cover the whole string, so two CJK characters alone pass (length 2),
		// while 11 characters or a leading Latin letter return "0".
		String patternChinaMoblie = "^[\u4e00-\u9fa5][\u4e00-\u9fa5][\u4e00-\u9fa5A-Za-z0-9\\_]{0,8}$";// 2-10个字符，前两个为中文，其余可为中文、字母、数字、下划线

		Pattern p = Pattern.compile(patternChinaMoblie);
		Matcher m = p.matcher(strNickName);
		if (m.matches()) {
			return "1";
		}

		return "0";
	}

	public static void SetScreenOrientation(String strIsPortrait) {
		// A non-numeric argument throws NumberFormatException from Integer.valueOf. Values other
		// than 0 and 1 change nothing. The orientation is requested only when it differs from the
		// one already requested.
		int iIsPortrait = Integer.valueOf(strIsPortrait);
		if (iIsPortrait == 0) {
			if (mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (iIsPortrait == 1) {
			if (mainActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	/**
	 * Pixel height of the default display's metrics; it swaps with the width when the device
	 * rotates.
	 */
	public static String GetScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();

        mainActivity.getWindowManager()
				.getDefaultDisplay().getMetrics(dm);

		int iHeight = dm.heightPixels;
		return String.valueOf(iHeight);
	}

	/**
	 * Pixel width from the same metrics as GetScreenHeight.
	 */
	public static String GetScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();

        mainActivity.getWindowManager()
				.getDefaultDisplay().getMetrics(dm);

		int iWidth = dm.widthPixels;
		return String.valueOf(iWidth);
	}

	/**
	 * Country part of the first preferred locale, for example "US"; empty when the locale has no
	 * country.
	 */
	public static String GetCountryCode() {
		Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= 24)
            locale = LocaleList.getDefault().get(0);
        else
            locale = Locale.getDefault();
		String ret = locale.getCountry();
		return ret;
	}

	/**
	 * An empty code means the current country. The name is localized into the user's locale, so
	 * "JP" under an English locale gives "Japan"; for an unknown code, Locale.getDisplayCountry
	 * returns the code itself.
	 */
	public static String GetCountryName(String strCountryCode) {
		if (strCountryCode.isEmpty()) {
			strCountryCode = GetCountryCode();
		}
		Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= 24)
            locale = LocaleList.getDefault().get(0);
        else
            locale = Locale.getDefault();
		String ret = new Locale("", strCountryCode).getDisplayCountry(locale);
		return ret;
	}

	public static String GetLocationInfo() {
		// LocationHelper is initialised lazily on first use, using UnityPlayer.currentActivity
		// rather than mainActivity.
		if (!LocationHelper.isInit) {
			LocationHelper.init(UnityPlayer.currentActivity);
		}
		return LocationHelper.getLocationInfo();
	}

	public static String GetLocationInfo2(double latitude, double longitude) {
		// Same lazy initialisation as GetLocationInfo, then the coordinates are passed straight to
		// LocationHelper.getAddress.
		if (!LocationHelper.isInit) {
			LocationHelper.init(UnityPlayer.currentActivity);
		}
		return LocationHelper.getAddress(latitude, longitude, true);
	}

	public static void OpenAlbum(int w, int h) {
		CameraUtil.openAlbum(UnityPlayer.currentActivity, w, h);
	}

	/**
	 * Tries to add a home-screen shortcut once per app version name. The preference flag is
	 * written before the shortcut is made, so a later failure is not retried for that version. An
	 * exception while reading or writing the preferences is printed, and the method carries on.
	 */
	public static void AddShortCut() {
		try {
			System.out.println("-----------forest AddShortCut  start------");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AndroidApi.mainActivity);
			// The key includes the version name, so each new version name gets a fresh attempt.
			String flagKey = "forest_key_shortcut" + AndroidApi.GetSelfVersion();
			System.out.println("forest AddShortCut  "+"forest_key_shortcut="+flagKey);
			if(prefs.getInt(flagKey, 0) != 0)
			{
				return;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(flagKey, 1);
			editor.commit();										
		} catch (Exception e) {
			System.out.println("forest AddShortCut  "+"error");
			e.printStackTrace();	
		}
		
		// Skips the broadcast when the launcher's favorites already contain an entry titled with
		// this app's label.
		boolean hasShortCut = hasShortcut(AndroidApi.mainActivity);		
		if(hasShortCut){
			return;
		}	
		
		// 获取应用图标资源ID  
		int iIconID = AndroidApi.mainActivity.getResources().
				getIdentifier("app_icon", "drawable", GetSelfPackageName());
		
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
  
        // 快捷方式名称  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,  
        		AndroidApi.mainActivity.getResources().getString(R.string.app_name));
        // 快捷图标  
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
        		AndroidApi.mainActivity, iIconID);  
        
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);  
        // The "duplicate" extra set to false asks the launcher not to add a second copy.
        shortcut.putExtra("duplicate", false);

        //待创建的快捷应用的Intent，做点击业务处理  
        Intent intent1 = new Intent(Intent.ACTION_MAIN);  
        // The launch intent targets mainActivity's own class with MAIN/LAUNCHER, so tapping the
        // shortcut opens the app the same way the app drawer does.
        intent1.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent1.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        intent1.setClass(AndroidApi.mainActivity, AndroidApi.mainActivity.getClass());  
  
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent1);  
  
        AndroidApi.mainActivity.sendBroadcast(shortcut);  
        System.out.println("--------forest AddShortCut "
        			+"iIconID="+iIconID+"-------");
	}
	
	/**
	 * Finds the launcher's settings provider through the permission it declares, then counts
	 * favorites rows whose title equals this app's label. Returns false when no installed provider
	 * declares either launcher permission, or when no row matches.
	 */
	public static boolean hasShortcut(Context context) {
        String title = null;
        try {
            final PackageManager pm = context.getPackageManager();
            title = pm.getApplicationLabel(pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {

        }
        // The read permission is tried first; the write permission is the fallback.
        String AUTHORITY = getAuthorityFromPermission(context,
                "com.android.launcher.permission.READ_SETTINGS");
        if (AUTHORITY == null) {
            AUTHORITY = getAuthorityFromPermission(context,
                    "com.android.launcher.permission.WRITE_SETTINGS");
        }
        if (AUTHORITY == null) {
            System.out.println("hasShortcut:"+"title:"+"no authority");
            return false;
        }
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + "/favorites?notify=true");
        Cursor c = context.getContentResolver().query(CONTENT_URI, null,
                "title=?", new String[]{ title }, null);
        if (c != null && c.getCount() > 0) {
            return true;
        }

        return false;
    }
	
    /**
     * Scans every installed package's content providers and returns the authority of the first one
     * whose read or write permission equals the argument. Returns null for a null permission or no
     * match. Cost grows with the number of installed packages.
     */
    static String getAuthorityFromPermission(Context context, String permission) {
        if (permission == null)
            return null;
        List<PackageInfo> packInfos = context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_PROVIDERS);
        if (packInfos != null) {
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission))
                            return provider.authority;
                        if (permission.equals(provider.writePermission))
                            return provider.authority;
                    }
                }
            }
        }
        return null;
    }
	
	/**
	 * Returns a copy of the image in the app's internal files directory, under the source's file
	 * name, re-encoded as JPEG at quality 100. The cache is by name only: if a file with that name
	 * already exists, it is returned without reading sharePath, so two sources with the same name
	 * share one copy.
	 */
	static File GetShareImageFile(String sharePath)
			throws IOException
	{
		String name = (new File(sharePath)).getName();
		String tmpImage = mainActivity.getFilesDir().getCanonicalPath()
				+ "/" + name;

		File tmpFile = new File(tmpImage);
		if(tmpFile.exists())
		{
			Log.d("GetShareImageFile", "file[" + name + "] exist!");
			return tmpFile;
		}
		else
		{
			Log.d("GetShareImageFile", sharePath);
			Log.d("GetShareImageFile", tmpImage);
			Bitmap bitmap = BitmapFactory.decodeFile(sharePath);
			FileOutputStream fos = new FileOutputStream(tmpFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			// recycle frees the bitmap's pixel memory at once, since it is no longer needed after
			// it has been written.
			bitmap.recycle();
			return tmpFile;
		}
	}

	/**
	 * Shares the local image through the system share sheet. FileProviderUtils.uriFromFile turns
	 * the private copy into a URI, and the activity result comes back under
	 * Plus2Activity.REQUEST_CODE_SHARE_PICTURE.
	 */
	public static void GameShare(String info, String title, String webUrl,
                                 String localImage, String flag) {
		File f = null;
		try { 
			f = GetShareImageFile(localImage);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("GameShare", f.getAbsolutePath());
		Uri uri = FileProviderUtils.uriFromFile(mainActivity, f);
		new Share2.Builder(mainActivity)
		.setContentType("image/*")
		.setShareFileUri(uri)
				.setTitle(title).setExtra(flag)
				.setOnActivityResult(Plus2Activity.REQUEST_CODE_SHARE_PICTURE)
				.build().shareBySystem();
	}

	public static void YinLianPayReq(String strYinLianPayInfo) {

	}

	/**
	 * versionName of any installed package; returns "" when the package is missing or any
	 * exception occurs.
	 */
	public static String GetAppVersionRt(String packageName) {
		try {
			PackageInfo info = mainActivity.getPackageManager().getPackageInfo(packageName, 0);
			if(info != null) {
				return info.versionName;
			}
		} catch(Exception e) {}
		return "";
	}

	/**
	 * Version name of this app; AddShortCut uses it in its preference key.
	 */
	public static String GetSelfVersion() {
		return GetAppVersionRt(mainActivity.getPackageName());
	}

	/**
	 * Returns "1" if the package is installed and "0" otherwise; the lookup failure is printed as
	 * a stack trace.
	 */
	public static String CanOpenApp(String strPackName)
	{
		PackageInfo packageInfo = null;
		try{
			packageInfo = mainActivity.getPackageManager().getPackageInfo(strPackName, 0);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		if (packageInfo != null) {
			return "1";
		}
		return "0";
	}

	/**
	 * Builds an explicit ACTION_SEND intent for the given package and activity. It starts the
	 * intent only when queryIntentActivities finds a match, so a missing app does nothing.
	 */
	public static void OpenApp(String strAppName, String strActName, String strParam1, String strParam2)
	{
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName cn = new ComponentName(strAppName, strActName);
		intent.setComponent(cn);
		intent.setAction(Intent.ACTION_SEND);
		// Both credentials must be non-empty for the extras and the text/plain type to be added;
		// if only one is given, neither is sent.
		if(!strParam1.equals("") && !strParam2.equals("")) {
			intent.putExtra("userName", strParam1);
			intent.putExtra("password", strParam2);
			intent.setType("text/plain");
		}
		boolean bLaunch = false;
		List<ResolveInfo> list = mainActivity.getPackageManager().queryIntentActivities(intent, 0);
		if(list.size() > 0){
			bLaunch = true;
		}
		if(bLaunch) {
			mainActivity.startActivity(intent);
		}
	}

	/**
	 * The handler's SHOW_DOWNLOAD_DLG_MSG case runs DownLoadApk.Download with the label
	 * "Download".
	 */
	public static void DownLoadApp(String strUrl)
	{
		{
			Message m = new Message();
			m.what = SHOW_DOWNLOAD_DLG_MSG;
			m.obj = strUrl;
			handlerMsg.sendMessage(m);
		}
	}

	/**
	 * Registers a one-shot receiver for ACTION_BATTERY_CHANGED, which unregisters itself in
	 * onReceive and stores the percentage in iLevel.
	 */
	public static String GetDevicePower()
	{
		// 注册广播接收器来获取电量信息
		BroadcastReceiver br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// 所有广播接受器一定要记得反注册。
				ctx.unregisterReceiver(this);
				// 获得电池当前电量值，intent的额外信息就是Intent.Extra
				int iPower = intent.getIntExtra("level", -1);
				// 获得电池满格电量值
				int max = intent.getIntExtra("scale", -1);
				// 确保有效值。
				if (iPower >= 0 && max > 0) {
					// Integer percentage that truncates: level 45 with scale 50 gives 4500 / 50 =
					// 90, and level 7 with scale 9 gives 77.
					int progress = (iPower * 100) / max;
					System.out.println("level: " + progress);
					iLevel = progress;
				}
			}
		};
		// 注册广播接收器，要接收的广播有：Intent.ACTION_BATTERY_CHANGED
		IntentFilter filter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
        mainActivity.registerReceiver(br, filter);
		// Returns iLevel as it stands now; onReceive runs later on the main thread, so the result
		// reflects an earlier call's broadcast, or -1 if none has arrived yet.
		return String.valueOf(iLevel);
	}

	/**
	 * "0" for Wi-Fi and "1" for mobile; no active network or any other type gives "-1". Unlike
	 * GetNetStatusName, this does not check isConnected.
	 */
	public static String GetNetType() {
		ConnectivityManager manager = (ConnectivityManager) mainActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			return String.valueOf(-1);
		}
		int iType = info.getType();
		if (iType == ConnectivityManager.TYPE_MOBILE) {
			return String.valueOf(1);
		}
		if (iType == ConnectivityManager.TYPE_WIFI) {
			return String.valueOf(0);
		}
		return String.valueOf(-1);
	}

	/**
	 * Shows an error dialog and returns when the APK is missing. Otherwise it makes the file
	 * world-readable with chmod 644 and opens the package installer through a VIEW intent whose
	 * data and type FileProviderUtils sets.
	 */
	public static void InstallApp(String strPackFullName) {
		File apkFile = new File(strPackFullName);
		if (!apkFile.exists()) {
			CoutionDlgMsg.ShowCoutionDlg("Error", "File not exist!", "Ok");
			return;
		}
		exec(new String[] { "chmod", "644", strPackFullName });
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		FileProviderUtils.setIntentDataAndType(mainActivity, intent,
				"application/vnd.android.package-archive", apkFile, false);
		System.out.println("InstallGame uri=" + intent.getData());
        mainActivity.startActivity(intent);
	}

	/**
	 * Runs a command and returns its stderr text, then a newline, then its stdout text. Any
	 * exception gives "". The process is destroyed in finally; it is never waited on.
	 */
	public static String exec(String[] strings) {
		String result = "";
		ProcessBuilder cmd = new ProcessBuilder(strings);

		InputStream in = null;
		InputStream err = null;
		Process process = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = cmd.start();
			err = process.getErrorStream();
			int tmpMsg = -1;
			// Standard error is read to its end before standard output is opened.
			while ((tmpMsg = err.read()) != -1) {
				baos.write(tmpMsg);
			}
			baos.write('\n');
			in = process.getInputStream();
			while ((tmpMsg = in.read()) != -1) {
				baos.write(tmpMsg);
			}
			byte[] data = baos.toByteArray();
			// Decoded with the platform default charset.
			result = new String(data);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				if (err != null)
					err.close();
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}

	/**
	 * ACTION_DELETE with a package: URI opens the system uninstall confirmation for that package.
	 */
	public static void DeleteApp(String strPackName) {
		Uri packageUri = Uri.parse("package:" + strPackName);
		System.out.println("DeleteGame uri=" + packageUri);
		Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        mainActivity.startActivity(intent);
	}

    /**
     * Builds a hidden directory path on external storage, named ".k_" plus the last segment of the
     * package name, and caches it in m_strSdPath. For example, package a.b.game gives
     * "<external>/.k_game/".
     */
    public static String GetSDResPath()
    {
        if (m_strSdPath.length() > 0) {
            return m_strSdPath;
        }

        try {
            if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            {
                m_strSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                m_strSdPath = m_strSdPath + "/.k_";
                //生成隐藏的外置存储卡路径
                int iIndex = mainActivity.getApplicationInfo().packageName.lastIndexOf('.');
                m_strSdPath = m_strSdPath + mainActivity.getApplicationInfo().packageName.substring(iIndex+1);
                m_strSdPath = m_strSdPath + "/";
                File destDir = new File(m_strSdPath);
                if(!destDir.exists())
                {
                    // mkdir creates only the last directory; the external storage root is expected
                    // to exist already.
                    destDir.mkdir();
                }
                System.out.println("GetSDResPath:"+"strPath="+m_strSdPath+","+mainActivity.getApplicationInfo().packageName);
            }
            else
            {
                // Without mounted external storage, the path falls back to the app's data
                // directory and no directory is created.
                m_strSdPath = "/data/data/"+mainActivity.getApplicationInfo().packageName+"/";
                System.out.println("GetSDResPath:"+"not find sd card resPath,strPath="+m_strSdPath);
            }
        } catch (Exception e) {
            System.out.println("GetSDResPath:"+"Exception="+e.getMessage());
        }

        return m_strSdPath;
    }

	/**
	 * Prefers the app-specific external files directory; otherwise it uses the internal files
	 * directory. The result always ends in "/" and is cached in m_strSdPath.
	 */
	public static String GetSDExternalPath()
	{
		if (m_strSdPath.length() > 0) {
			return m_strSdPath;
		}

		try {
			if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
			{
				File externalFile = mainActivity.getExternalFilesDir(null);
				m_strSdPath = externalFile.getPath() + "/";
				if(!externalFile.exists())
				{
					externalFile.mkdir();
				}
				System.out.println("GetSDExternalPath: "+"strPath="+m_strSdPath+","+mainActivity.getApplicationInfo().packageName);
			}
		} catch (Exception e) {
			System.out.println("GetSDExternalPath: "+"Exception="+e.getMessage());
			// Resetting to empty on any exception, such as getExternalFilesDir returning null,
			// sends control to the internal-storage fallback below.
			m_strSdPath = "";
		}

		if(m_strSdPath.length() <= 0)
		{
			File internalFile = mainActivity.getFilesDir();
			m_strSdPath = internalFile.getPath() + "/";
		}

		return m_strSdPath;
	}


	/**
	 * First tries the stock browser activity by explicit class name. Any exception, such as that
	 * package being absent, falls back to a plain VIEW intent for the system to resolve.
	 */
	public static void OpenBrowser(String url) {
		try {
			Intent viewIntent = new Intent();
			viewIntent.setAction("android.intent.action.VIEW");
			Uri viewUrl = Uri.parse(url);
			viewIntent.setData(viewUrl);
			viewIntent.setClassName("com.android.browser",
					"com.android.browser.BrowserActivity");
            mainActivity.startActivity(viewIntent);
		} catch (Exception e) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
            mainActivity.startActivity(it);
		}
	}

	/**
	 * Version code of this app, or 0 on failure.
	 */
	public static int GetSelfVersionCode()
	{
		try {
			PackageInfo packageInfo = mainActivity.getPackageManager()
					.getPackageInfo(mainActivity.getPackageName(), 0);
			long iVersionCode = 0;
			if(Build.VERSION.SDK_INT < 28) {
				iVersionCode = packageInfo.versionCode;
			} else {
				// getLongVersionCode exists only from API 28, hence the split.
				iVersionCode = packageInfo.getLongVersionCode();
			}
			// The cast keeps only the low 32 bits: major version 1 with code 5 is 4294967301 as a
			// long, and 5 as an int.
			return( (int)iVersionCode );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Copies an asset to a file. It reads from the APK assets first; if that fails, it reads the
	 * entry "assets/<name>" from the main expansion file in the OBB directory, whose name is built
	 * from the version code and package name. Returns false when neither source opens or the copy
	 * throws.
	 */
	public static boolean copyAssetFileTo(String assetFileName, String targetFileFullName)
	{
		InputStream stream = null;
		try {
			try {
				stream = mainActivity.getApplicationContext().getAssets().open(assetFileName);
			} catch(Exception e) {
				System.out.println("copyAssetFileTo: open from asset failed, obb may used - " + e.getMessage());
			}
			if(stream == null) {
				try {
					android.content.Context context = mainActivity.getApplicationContext();
					String expPath = context.getObbDir().getPath() + "/main." + GetSelfVersionCode() + "." + GetSelfPackageName() + ".obb";
					ZipResourceFile zipAsset = new ZipResourceFile(expPath);
					stream = zipAsset.getInputStream("assets/" + assetFileName);
				} catch(Exception e) {
					System.out.println("copyAssetFileTo: try visit from obb dir failed - " + e.getMessage());
				}
			}
			// Reaching this point with a null stream means both sources failed, so no target file
			// is created or deleted.
			if(stream == null) return false;

			byte[] buffer = new byte[1024*1024];

			File resultFile = new File(targetFileFullName);
			if(resultFile.exists())
			{
				resultFile.delete();
			}
			resultFile.createNewFile();
			FileOutputStream fileStream = new FileOutputStream(resultFile);
			int length;
			// The loop stops at the first read that returns 0 or less.
			while((length = stream.read(buffer)) > 0){
				fileStream.write(buffer, 0, length);
			}

			stream.close();
			fileStream.close();

			return true;
		} catch(Exception ex) {
			System.out.println("copyAssetFileTo: copy failed - " + ex.getMessage());
			return false;
		}
	}


	/**
	 * Opens the store app through the market: scheme. If no activity handles that scheme, it opens
	 * the Google Play web page for the same package id.
	 */
	public static void OpenGooglePlay(String strPackageName)
	{
		try {
            mainActivity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id="
							+ strPackageName)));
		} catch (ActivityNotFoundException anfe) {
            mainActivity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id="
							+ strPackageName)));
		}
	}

    // 8.0 通知渠道相关简单封装
    public static void createNoticeChannel(String channelId, String channelName, int importance) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId,channelName, importance);

        NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Tells Unity a native web view closed, with the tag "webclose" and the caller's extra text.
     */
    public static void nativeWebViewClose(String strExtra) {
        SendUnityMsg("webclose|" + strExtra);
    }

    /**
     * Sends "sdkpayrt|<state>|<extra>" to the pending Unity callback.
     */
    public static void CallBackPayReuslt(int iPayState, String strExtra) {
        System.out.println("CallBackPayReuslt " + iPayState + " strExtra " + strExtra);
        SendUnityMsg("sdkpayrt|" + iPayState + "|" + strExtra);
    }


    /**
     * Uses the same "sdkpayrt" tag with state 0, followed by order, goods id, token and extra
     * order data.
     */
    public static void CallBackGooglePayData(String order, String goodsId, String token, String orderEx) {
        System.out.println("CallBackPayReuslt " + order + " " + goodsId + " " + token + " " + orderEx);
        SendUnityMsg("sdkpayrt|0|" + order + "|" + goodsId + "|" + token + "|" + orderEx);
    }

    /**
     * Starts InitAndroidApiActivity without animation, carrying the Unity activity's launch
     * extras, with request code 1 for its result.
     */
    public static void IniAndroidApiUnity()
    {
        Intent intent = new Intent(UnityPlayer.currentActivity,
                InitAndroidApiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Intent originIntent = UnityPlayer.currentActivity.getIntent();
        Bundle extra = originIntent.getExtras();
        if (extra != null) {
            intent.putExtras(extra);
        }

        UnityPlayer.currentActivity.startActivityForResult(intent, 1);
    }

    /**
     * Must run before the other methods. It stores the activity, creates the handler on the
     * calling thread's looper, records the launch intent, keeps the screen on and creates the
     * default notification channel.
     */
    public static void IniAndroidApi(Activity main, Class<?> actRes) {
        mainActivity = main;
        handlerMsg = new GCMsgHandler(mainActivity);

        recordStartBundle(mainActivity.getIntent());
        mainActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        createNoticeChannel("normal_channel", "Berita Mendorong", NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * A null intent is logged and ignored. Later intents never replace extras already recorded,
     * but every ACTION_VIEW intent overwrites startUri.
     */
    public static void recordStartBundle(Intent intent) {
        if (intent == null) {
            Log.d("recordStartBundle", "intent = null");
            return;
        }

        if (startExtra == null) {
            startExtra = intent.getExtras();
        }

        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            startUri = intent.getData();
        }

        if (startUri == null) {
            Log.d("recordStartBundle", "startUri = null");
        } else {
            Log.d("recordStartBundle", startUri.getScheme());
            Log.d("recordStartBundle", "host: " + startUri.getHost());
            Log.d("recordStartBundle", "path: " + startUri.getPath());
            Log.d("recordStartBundle", "port: " + startUri.getPort());
            Log.d("recordStartBundle", "queryString: " + startUri.getQuery());
            Log.d("recordStartBundle", "queryParameter: " + startUri.getQueryParameter("key"));
        }
    }

    public static String getStartParam(String key) {
        if (startUri == null) {
            return "";
        }

        if (key.equals("wholeuri")) {
            return startUri.toString();
        }

        if (key.equals("scheme")) {
            return startUri.getScheme();
        }

        return startUri.getQueryParameter(key);
    }

    /**
     * Returns "" when no extras were recorded. Otherwise Bundle.getString returns null for a
     * missing key or a non-String value.
     */
    public static String getPushData(String key) {
        if (startExtra == null) {
            return "";
        }

        return startExtra.getString(key);
    }

    /**
     * Removes the key from the recorded extras, so later getPushData calls no longer see it.
     */
    public static void delPushData(String key) {

        if (startExtra == null) {
            return;
        }

        if (startExtra.containsKey(key))
            startExtra.remove(key);

    }

    /**
     * Empties the recorded bundle but keeps it non-null, so getPushData then returns null for
     * every key rather than "".
     */
    public static void clearPushData()
    {
        if (startExtra == null) {
            return;
        }
        startExtra.clear();
    }

    /**
     * Returns the cutout depth in pixels, or 0. On API 28 and up it reads the decor view's
     * DisplayCutout; below that it asks the ROM-specific helper matching the device.
     */
    public static int GetNotchHeight()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = mainActivity.getWindow().getDecorView();
            if (decorView != null) {
                WindowInsets w = decorView.getRootWindowInsets();
                // Root insets are null until the decor view is attached, so an early call returns
                // 0.
                if (w != null) {
                    DisplayCutout d = w.getDisplayCutout();
                    if (d != null) {
                        Log.e("TAG", "SafeInsetLeft:" + d.getSafeInsetLeft());
                        Log.e("TAG", "SafeInsetRight:" + d.getSafeInsetRight());
                        Log.e("TAG", "SafeInsetTop:" + d.getSafeInsetTop());
                        Log.e("TAG", "SafeInsetBottom:" + d.getSafeInsetBottom());

                        int iRotation = mainActivity.getResources().getConfiguration().orientation;
                        // In landscape the cutout sits on a side, so the larger of left and right
                        // is used; otherwise the larger of top and bottom. For example, portrait
                        // with top 80 and bottom 0 gives 80.
                        if(iRotation == Configuration.ORIENTATION_LANDSCAPE) {
                            return (d.getSafeInsetLeft() > d.getSafeInsetRight() ? d.getSafeInsetLeft() : d.getSafeInsetRight());
                        }

                        return (d.getSafeInsetTop() > d.getSafeInsetBottom() ? d.getSafeInsetTop() : d.getSafeInsetBottom());

                    }

                }

            }
            return 0;
        }

        Context context = mainActivity.getApplicationContext();
        if (RomUtils.isHuawei() && HwNotchUtils.hasNotch(context)) {
            int[] notchSize = HwNotchUtils.getNotchSize(context);
            // Only the second element of the returned size is used as the height.
            if (notchSize != null && notchSize.length >= 2) {
                return notchSize[1];
            }
        } else if (RomUtils.isXiaomi() && XiaomiNotchUtils.hasNotch(context)) {
            return XiaomiNotchUtils.getNotchHeight(context);
        } else if (RomUtils.isMeizu() && MeizuNotchUtils.hasNotch(context)) {
            return MeizuNotchUtils.getNotchHeight(context);
        } else if (RomUtils.isOppo() && OppoNotchUtils.hasNotch(context)) {
            return OppoNotchUtils.getNotchHeight(context);
        } else if (RomUtils.isVivo() && VivoNotchUtils.hasNotch(context)) {
            // The vivo branch returns a fixed 30 instead of measuring.
            return 30;
        }
        return 0;
    }

    public static String GetIMSI() {
        // Always returns the string "null"; no subscriber id is read.
        return "null";
    }

    public static void AlixPayReq(String orderInfo, String sign, String signType, String platRsa, String scheme, String payId) {
    }

    public static void StartVibrator(int iDuration) {
    }

    public static void showTimeSelector(String title, String defaultTime) {
    }


    /**
     * The single lazily created dialog web view: created by SHOW_WEB_VIEW_MSG and cleared by
     * WEB_VIEW_QUIT_MSG.
     */
    private static MyWebView myWebView;
    /**
     * Public so other classes can post *_MSG codes; it is null until IniAndroidApi runs.
     */
    public static Handler handlerMsg;
    /**
     * Set by IniAndroidApi. Almost every method here dereferences it.
     */
    static private Activity mainActivity;

    // / <summary>
    // / handler msg for android
    // / </summary>
    static class GCMsgHandler extends Handler {
        WeakReference<Activity> mActivity;

        GCMsgHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
            case SHOW_COUTION_DLG_MSG:
                CoutionDlgMsg msg = (CoutionDlgMsg) m.obj;
                AlertDialog alertDialog = new AlertDialog.Builder(
                        AndroidApi.mainActivity).setTitle(msg.strTitle)
                        .setMessage(msg.strMsg)
                        .setPositiveButton(msg.strBtnConfirm, null).create();
                // The dialog has one button with no listener and cannot be closed by touching
                // outside it.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                break;
            case SHOW_DOWNLOAD_DLG_MSG:
                DownLoadApk.Download((String) m.obj, "Download", AndroidApi.mainActivity);
                break;
            case SHOW_WEB_VIEW_MSG:
                System.out
                        .println("SHOW_WEB_VIEW_MSG:strNeedRotate="
                                + WebViewDlgMsg.m_strNeedLandscape + ",strWidth=("
                                + WebViewDlgMsg.m_strWidth.length() + ")" + WebViewDlgMsg.m_strWidth
                                + ",strHeight=("
                                + WebViewDlgMsg.m_strHeight.length() + ")" + WebViewDlgMsg.m_strHeight
                        );
                // The full-screen InitInfo form is used when landscape is requested or either size
                // is empty; otherwise the sized form is used.
                if (WebViewDlgMsg.m_strNeedLandscape.equalsIgnoreCase("1")
                        || WebViewDlgMsg.m_strWidth.length() == 0
                        || WebViewDlgMsg.m_strHeight.length() == 0) {
                    MyWebView.InitInfo(WebViewDlgMsg.m_strUrl,
                        WebViewDlgMsg.m_strTitle, WebViewDlgMsg.m_strNeedLandscape);
                } else {
                    MyWebView.InitInfo(WebViewDlgMsg.m_strUrl,
                            WebViewDlgMsg.m_strTitle, WebViewDlgMsg.m_strWidth, WebViewDlgMsg.m_strHeight);
                }
                // An existing web view is reused and shown again with the newly set info.
                if (myWebView == null) {
                    myWebView = new MyWebView(AndroidApi.mainActivity);
                }
                myWebView.show();
                break;
            case GAME_EXIT_MSG:
                // The process is killed after finish so that no static state here survives into a
                // later launch.
                AndroidApi.mainActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case WEB_VIEW_QUIT_MSG:
                if (myWebView != null) {
                    // Restores the orientation recorded when the web view opened ("0" for
                    // landscape), but only if the current orientation differs.
                    if(!WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase(AndroidApi.GetScreenOrientation())) {
                        if(WebViewDlgMsg.m_strOldScreen.equalsIgnoreCase("0")) {
                            AndroidApi.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            AndroidApi.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                    }
                    System.out.println("dismiss webView");
                    myWebView.dismiss();
                    myWebView = null;
                    // Unity is told after the dialog is gone, with m.obj as the extra text.
                    nativeWebViewClose((String) m.obj);
                }
                break;
            case SHOW_TIPS_MSG:
                String strToast = (String) m.obj;
                Toast.makeText(AndroidApi.mainActivity, strToast, Toast.LENGTH_LONG).show();

                break;
            case SHOW_UPDATE_DLG_MSG:
                DownLoadApk.Download((String) m.obj, "Update", AndroidApi.mainActivity);
                break;

            case SHOW_PORTRAIT_WEB: {
                Intent webIntent = new Intent(mainActivity, WebViewPortrait.class);
                webIntent.putExtra(WebViewPortrait.EXTRA_URL, (String) m.obj);
                mainActivity.startActivity(webIntent);
                break;
            }
            case WEB_VIEW_PARAM: {
                String strParam = (String) m.obj;
                AndroidApi.SendUnityMsg("webparam|" + strParam);
                // Nothing follows the switch, so return and break behave the same here.
                return;
            }
            case QUIT_PORTRAIT_WEB: {
                // Closes the portrait web activity through its static mainActivity field.
                WebViewPortrait.mainActivity.finish();
                return;
            }
            case SHOW_BAIDU_PUSH_MSG: {
                String strPushMsg = (String) m.obj;
                AlertDialog.Builder dialog = new AlertDialog.Builder(AndroidApi.mainActivity);
                dialog.setMessage(strPushMsg);
                // Unlike the caution dialog, this one can be dismissed by back or by touching
                // outside it.
                dialog.setCancelable(true);
                AlertDialog ad = dialog.create();

                ad.setCanceledOnTouchOutside(true);
                ad.show();
                break;
            }
            case BAIDU_RESPONSE_MSG: {
                Runnable bindRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("Runnable run", "bind try");
                    }
                };
                // arg1 carries the result code, where 0 means success.
                int errorCode = m.arg1;
                if (errorCode == 0) {
                    // biding on baidu success
                    Log.d("Bind Success", "Bind Success");

                    removeCallbacks(bindRunnable);

                } else {
                    Log.d("Bind Fail", "Bind Fail errorCode: " + errorCode);
                    if (errorCode == 30607) {
                        Log.d("Bind Fail", "update channel token-----!");
                    }
                    // biding on baidu fail
                    // Try to bind again after 1 hours
                    postDelayed(bindRunnable, 3600 * 1000);
                }
                break;
            }
            }
        }
    }
}
