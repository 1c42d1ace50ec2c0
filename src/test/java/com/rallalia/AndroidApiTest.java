/*
 * Exercises the static AndroidApi bridge on the activity field inherited from GameTestBase. Each
 * test sets Robolectric shadow state, calls the bridge and asserts its string answers, the intents
 * it starts, the broadcasts it sends or the reply that reaches the game. Work the bridge posts to
 * the main looper is visible only after idle(). Replies are captured only after listen(), so tests
 * arm listen() again before each reply they check.
 */
package com.rallalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.rallalia.base.AndroidApi;
import com.rallalia.base.Plus2Activity;
import com.rallalia.notchUtils.HwNotchUtils;
import com.rallalia.notchUtils.MeizuNotchUtils;
import com.rallalia.notchUtils.OppoNotchUtils;
import com.rallalia.notchUtils.RomUtils;
import com.rallalia.notchUtils.VivoNotchUtils;
import com.rallalia.notchUtils.XiaomiNotchUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.TimeZone;

public class AndroidApiTest extends GameTestBase {
    @Test
    public void callbackIsOneShot() {
        listen();
        AndroidApi.SendUnityMsg("first");
        AndroidApi.SendUnityMsg("second");
        assertEquals(1, answers().size());
        assertEquals("first", lastAnswer());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        assertTrue(AndroidApi.GetFreeMemory() >= 0);
        // getRawOffset is in milliseconds, so dividing by 3600000 gives whole hours: -18000000
        // gives -5, and a half-hour offset of 19800000 truncates to 5.
        assertEquals(TimeZone.getDefault().getRawOffset() / 3600000, AndroidApi.GetTimeZone());
        assertEquals("com.rallalia.unityandroidbase", AndroidApi.GetSelfPackageName());
        assertEquals(android.os.Build.BRAND, AndroidApi.GetDeviceBrand());
        assertEquals(android.os.Build.MODEL, AndroidApi.GetDeviceUserName());
        assertEquals(android.os.Build.VERSION.RELEASE, AndroidApi.GetOsVersion());
        assertEquals("en_US", AndroidApi.GetDeviceLanguage());
        assertEquals("US", AndroidApi.GetCountryCode());
        // An empty code falls back to the default locale's country, United States here, while "DE"
        // is named Germany.
        assertEquals("United States", AndroidApi.GetCountryName(""));
        assertEquals("Germany", AndroidApi.GetCountryName("DE"));
        assertEquals("1.0", AndroidApi.GetSelfVersion());
        assertEquals(1, AndroidApi.GetSelfVersionCode());
        assertEquals("", AndroidApi.GetAppVersionRt("com.example.absent"));
        assertEquals("1", AndroidApi.CanOpenApp(AndroidApi.GetSelfPackageName()));
        assertEquals("0", AndroidApi.CanOpenApp("com.example.absent"));
        assertTrue(AndroidApi.GetBuildSerial().length() <= 40);
        // The storage state is flipped both ways to show the answer follows the mounted state
        // rather than a fixed value.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(AndroidApi.IsSDCardExist());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(AndroidApi.IsSDCardExist());
        assertEquals("null", AndroidApi.GetIMSI());

        // A sticky broadcast with level 30 of scale 60 should read as 30 * 100 / 60 = 50; the
        // assertion uses the second call, made after a first call and an idle() have let the
        // looper run.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        AndroidApi.GetDevicePower();
        idle();
        assertEquals("50", AndroidApi.GetDevicePower());

        // After the advertising id lookup fell back ("101"), and before it ends ("100").
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // idleUntil runs the looper until gaid leaves "100", and ANDROID_ID is already "a1b2"
        // whenever the lookup finishes.
        idleUntil(() -> !"100".equals(Plus2Activity.gaid));
        assertTrue(AndroidApi.getGaidOk());
        // Writing gaid directly drives both branches. "100" makes getGaidOk false, GetGAID the
        // string "null" and GetMacAddr "id_" plus ANDROID_ID. "abc-123" makes both getters answer
        // "g_abc-123".
        Plus2Activity.gaid = "100";
        assertFalse(AndroidApi.getGaidOk());
        assertEquals("null", AndroidApi.GetGAID());
        assertEquals("id_a1b2", AndroidApi.GetMacAddr());
        Plus2Activity.gaid = "abc-123";
        assertEquals("g_abc-123", AndroidApi.GetGAID());
        assertEquals("g_abc-123", AndroidApi.GetMacAddr());
    }

    @Test
    public void screenSizeOrientationAndNotch() {
        // At mdpi one dp is one pixel, so w400dp-h800dp gives width "400" and height "800", and
        // port gives orientation "1".
        RuntimeEnvironment.setQualifiers("w400dp-h800dp-port-mdpi");
        assertEquals("1", AndroidApi.GetScreenOrientation());
        assertEquals("400", AndroidApi.GetScreenWidth());
        assertEquals("800", AndroidApi.GetScreenHeight());
        AndroidApi.SetScreenOrientation("0");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AndroidApi.SetScreenOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, AndroidApi.GetNotchHeight());
    }

    @Test
    public void vendorNotchUtilsAnswerNoOnOtherDevices() {
        Context context = activity;
        // The default Build matches none of the brand names, and every vendor helper falls back:
        // failed reflection gives false or null, and an absent property or dimen resource gives 0.
        assertFalse(RomUtils.isHuawei() || RomUtils.isXiaomi() || RomUtils.isMeizu() || RomUtils.isOppo() || RomUtils.isVivo());
        assertFalse(HwNotchUtils.hasNotch(context));
        assertNull(HwNotchUtils.getNotchSize(context));
        assertFalse(XiaomiNotchUtils.hasNotch(context));
        assertEquals(0, XiaomiNotchUtils.getNotchHeight(context));
        assertFalse(MeizuNotchUtils.hasNotch(context));
        assertEquals(0, MeizuNotchUtils.getNotchHeight(context));
        assertFalse(OppoNotchUtils.hasNotch(context));
        assertEquals(0, OppoNotchUtils.getNotchHeight(context));
        assertFalse(VivoNotchUtils.hasNotch(context));
    }

    @Test
    public void networkStatusAndType() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Each setActiveNetworkInfo replaces the active network, so the same manager walks the
        // wifi, mobile and no-network branches in turn.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", AndroidApi.GetNetStatusName());
        assertEquals("0", AndroidApi.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("3G/GPRS", AndroidApi.GetNetStatusName());
        assertEquals("1", AndroidApi.GetNetType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NO NETWORK", AndroidApi.GetNetStatusName());
        assertEquals("-1", AndroidApi.GetNetType());
    }

    @Test
    public void phoneSmsAndOperator() {
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("0", AndroidApi.CanSendSMS());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("1", AndroidApi.CanSendSMS());

        // Robolectric has no SMS service for divideMessage, so only the single-text path is seen.
        AndroidApi.SendSMS("nsjzc 1", "10010");
        // The shadow keeps only the last text sent; a non-null sent intent shows a sent-status
        // PendingIntent was attached.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10010", sms.getDestinationAddress());
        assertEquals("nsjzc 1", sms.getText());
        assertNotNull(sms.getSentIntent());

        // "+8613812345678" loses its +86 prefix to give 11 digits, and a bare 11-digit number
        // passes unchanged. Another country prefix, a short number or null all give "null".
        shadowOf(tm).setLine1Number("+8613812345678");
        assertEquals("13812345678", AndroidApi.GetPhoneNum());
        shadowOf(tm).setLine1Number("13812345678");
        assertEquals("13812345678", AndroidApi.GetPhoneNum());
        shadowOf(tm).setLine1Number("+4413812345678");
        assertEquals("null", AndroidApi.GetPhoneNum());
        shadowOf(tm).setLine1Number("5551234");
        assertEquals("null", AndroidApi.GetPhoneNum());
        shadowOf(tm).setLine1Number(null);
        assertEquals("null", AndroidApi.GetPhoneNum());

        // Before a subscriber id is set the answer is "0". Each row then sets a five-digit prefix
        // plus ten digits and expects its code: "46000" gives "1", and the unlisted "31026" gives
        // "0". The prefix doubles as the assertion message to name a failing row.
        assertEquals("0", AndroidApi.GetNetWorkOperator());
        String[][] operators = {{"46000", "1"}, {"46002", "1"}, {"46007", "1"}, {"46001", "2"}, {"46006", "2"},
                {"46003", "3"}, {"46005", "3"}, {"31026", "0"}};
        for (String[] op : operators) {
            shadowOf(tm).setSubscriberId(op[0] + "1234567890");
            assertEquals(op[0], op[1], AndroidApi.GetNetWorkOperator());
        }
    }

    @Test
    public void phoneNumberAndNickNamePatterns() {
        // Accepted numbers are 11 digits with a listed three-digit start such as 134, 152 or 147.
        // Rejects cover 10 and 12 digits, the starts 120, 154 and 184, a trailing letter and a
        // leading 2.
        for (String ok : new String[]{"13412345678", "15212345678", "18812345678", "14712345678",
                "13012345678", "15612345678", "18612345678", "13312345678", "15312345678", "18912345678"}) {
            assertEquals(ok, "1", AndroidApi.CheckPhoneNumCorrect(ok));
        }
        for (String bad : new String[]{"1381234567", "138123456789", "12012345678", "15412345678", "18412345678x", "23812345678"}) {
            assertEquals(bad, "0", AndroidApi.CheckPhoneNumCorrect(bad));
        }
        // Names must begin with one of the escaped non-ASCII characters and hold at least two
        // characters drawn from those characters, letters, digits and underscore. One character, a
        // leading letter, eleven characters or a hyphen each answer "0".
        assertEquals("1", AndroidApi.CheckNickNameCorrect("\u5f20\u4e09"));
        assertEquals("1", AndroidApi.CheckNickNameCorrect("\u5f20\u4e09ab_9\u674e"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("\u5f20"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("a\u5f20\u4e09"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("\u5f20\u4e09123456789"));
        assertEquals("0", AndroidApi.CheckNickNameCorrect("\u5f20\u4e09-"));
    }

    @Test
    public void osMessageDialogAndGameExit() {
        // The alert is shown through the main looper, so idle() must run before
        // getLatestAlertDialog can see it.
        AndroidApi.ShowOSMsg("Title", "Body", "OK", "Cancel");
        idle();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Title", dialog.getTitle());
        assertEquals("Body", dialog.getMessage());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        AndroidApi.GameExit("");
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherAppsAndSettings() {
        // The browser intent names a fixed BrowserActivity class instead of letting the resolver
        // choose, and carries the url as its data.
        AndroidApi.OpenBrowser("https://example.com/");
        Intent browser = nextStarted();
        assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
        assertEquals("https://example.com/", browser.getDataString());

        AndroidApi.OpenFanPage("https://facebook.com/page", "123");
        assertEquals("https://facebook.com/page", nextStarted().getDataString());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        AndroidApi.OpenFanPage("https://facebook.com/page", "123");
        assertEquals("fb://facewebmodal/f?href=https://facebook.com/page", nextStarted().getDataString());
        facebook.versionCode = 3002849;
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        AndroidApi.OpenFanPage("https://facebook.com/page", "123");
        assertEquals("fb://page/123", nextStarted().getDataString());

        AndroidApi.OpenGooglePlay("com.example.game");
        assertEquals("market://details?id=com.example.game", nextStarted().getDataString());

        // Nothing starts until the package manager resolves an ACTION_SEND text/plain intent for
        // that component; once it does, the started intent carries the userName and password
        // extras.
        AndroidApi.OpenApp("com.example.other", "com.example.other.Main", "user", "pw");
        assertNull(nextStarted());
        Intent send = new Intent(Intent.ACTION_SEND).setComponent(new ComponentName("com.example.other", "com.example.other.Main"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.other";
        info.activityInfo.name = "com.example.other.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send.setType("text/plain"), info);
        AndroidApi.OpenApp("com.example.other", "com.example.other.Main", "user", "pw");
        Intent opened = nextStarted();
        assertEquals("user", opened.getStringExtra("userName"));
        assertEquals("pw", opened.getStringExtra("password"));

        // Uninstall uses ACTION_DELETE with a package: uri. The two settings screens get this
        // app's package, as data for app details and as the app_package extra for notifications.
        AndroidApi.DeleteApp("com.example.other");
        Intent delete = nextStarted();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.other", delete.getDataString());

        AndroidApi.openAppSetting();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.rallalia.unityandroidbase", settings.getDataString());
        AndroidApi.openNotificationSetting();
        Intent notify = nextStarted();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notify.getAction());
        assertEquals("com.rallalia.unityandroidbase", notify.getStringExtra("app_package"));
    }

    @Test
    public void shortcutIsAddedOncePerVersion() {
        // Two calls must yield one INSTALL_SHORTCUT broadcast; other broadcasts are ignored, and
        // the one sent must carry the name Plus2 and a launch intent for Plus2Activity.
        AndroidApi.AddShortCut();
        AndroidApi.AddShortCut();
        int sent = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                sent++;
                assertEquals("Plus2", intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                Intent launch = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                assertEquals(Plus2Activity.class.getName(), launch.getComponent().getClassName());
            }
        }
        assertEquals(1, sent);
    }

    @Test
    public void permissionsAndTheirAnswers() {
        // Nothing is granted by default under Robolectric, so both checks start false and turn
        // true once the application holds the two permissions.
        assertFalse(AndroidApi.checkHasSDPermission());
        assertFalse(AndroidApi.checkHasRPSPermission());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        assertTrue(AndroidApi.checkHasSDPermission());
        assertTrue(AndroidApi.checkHasRPSPermission());

        String[] wanted = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Results are fed back under the same code 321 the request used. A denial answers 1 when
        // no rationale is due. Once shouldShowRequestPermissionRationale is true it answers 0, the
        // same as an empty result.
        AndroidApi.requestPermission(wanted);
        assertEquals(321, shadowOf(activity).getLastRequestedPermission().requestCode);
        listen();
        activity.onRequestPermissionsResult(321, wanted, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("permission_rt|3", lastAnswer());
        listen();
        activity.onRequestPermissionsResult(321, wanted, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("permission_rt|1", lastAnswer());
        listen();
        activity.onRequestPermissionsResult(321, new String[0], new int[0]);
        assertEquals("permission_rt|0", lastAnswer());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(wanted[0], true);
        listen();
        activity.onRequestPermissionsResult(321, wanted, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("permission_rt|0", lastAnswer());
    }
}
