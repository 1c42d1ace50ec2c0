/*
 * Hosts the Unity player and connects it to native features. onCreate quits any leftover player,
 * initialises AndroidApi and SdkLogic, and fills gaid from AdvertisingIdClient on a worker thread.
 * Lifecycle callbacks are passed on to SdkLogic. Photo picking runs in two steps through
 * onActivityResult: a CHOOSE_PHOTO result starts a square UCrop, and the crop result is saved to
 * the cache folder, with its path, "cancel" or an empty string sent back through
 * AndroidApi.SendUnityMsg. New intents are forwarded to MessageForwardingService, and on each
 * resume shared plain text may be handed to AndroidApi.SetCmdLine.
 */
package com.rallalia.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.rallalia.sdk.SdkLogic;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;


public class Plus2Activity extends UnityPlayerActivity {
    /**
     * Request code checked in onActivityResult, where RESULT_OK sends "0" to Unity and any other
     * result sends "1". It is static but not final, so other code can reassign it.
     */
    public static int REQUEST_CODE_SHARE_PICTURE = 1433223;

    public static final int CHOOSE_PHOTO = 1433225;
    public static final int TAKE_PHOTO = 1433224;
    public static final int CROP_PHOTO = 1433226;
    /**
     * Holds "100" until the background lookup in onCreate finishes. It then holds the looked-up
     * value, or "101" when that lookup throws or returns an empty string.
     */
    public static String gaid = "100";

    /**
     * Both stay null unless resetScreenSize trims the window. Then realSize holds the trimmed size
     * and screenBias the pixels removed along one axis.
     */
    public static Point realSize = null;
    public static Point screenBias = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Quits and clears any player left in the inherited field before super.onCreate sets up
        // the activity's player.
        if(mUnityPlayer!=null){
        mUnityPlayer.quit();
        mUnityPlayer = null;
        }

        super.onCreate(savedInstanceState);
        Log.i("unity", "init api");
        // These calls pass UnityPlayer.currentActivity, so they come after super.onCreate.
        AndroidApi.IniAndroidApi(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getClass());
        SdkLogic.init(UnityPlayer.currentActivity);

        // The lookup runs on its own thread, so anything reading gaid before it finishes sees the
        // initial "100".
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    gaid = AdvertisingIdClient.getGoogleAdId(getApplicationContext());
                    Log.e("Plus2Activity", "gaid:  " + gaid);
                    // A null result makes isEmpty throw, and the catch below also turns that into
                    // "101".
                    if(gaid.isEmpty())
                        gaid = "101";
                }catch(Exception e){
                    gaid = "101";
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Returns the full display size in pixels, chosen by API level: getRealSize from API 17, the
     * reflected getRawWidth and getRawHeight on API 14 to 16, and the DisplayMetrics size before
     * that. Only the reflection path can fail, and then the method returns null.
     */
    public static Point  getRealScreenSize(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int screenWidth=0;
        int screenHeight=0;
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            display.getRealSize(size);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) mGetRawW.invoke(display);
                screenHeight = (Integer) mGetRawH.invoke(display);
                size.x = screenWidth;
                size.y = screenHeight;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        else {
            screenWidth=dm.widthPixels;
            screenHeight=dm.heightPixels;
            size.x = screenWidth;
            size.y = screenHeight;
        }
        return size;
    }
    /**
     * Caps the window at a long-to-short ratio of 2080/1080, about 1.926. With indexTest 1 the
     * height is the long side, otherwise the width. Example with indexTest 1 on 1080x2340:
     * 2340/1080 is about 2.17, which is above the cap. The height becomes 1080*2080/1080 = 2080,
     * the bias is 2340-2080 = 260, and verticalWeight is set to 130.
     */
    void resetScreenSize(int indexTest)
    {
        Point pointReal=getRealScreenSize(getWindowManager());
        if(pointReal==null)
        {
            Log.i("unity", "error getRealScreenSize:");
        return;
        }
        int iBias;
        if(indexTest==1) {
            float fHW = (float) pointReal.y / pointReal.x;
            // Screens at or under the cap leave the window, realSize and screenBias untouched.
            if (fHW <= 2080.0f / 1080.0f)
                return;
            int iOldY = pointReal.y;
            pointReal.y = (int) (pointReal.x * 2080.0f / 1080.0f);
            iBias = iOldY - pointReal.y;
            realSize = new Point(pointReal.x, pointReal.y);
            screenBias = new Point(0, iBias);
        }
        else {
            float fHW = (float) pointReal.x / pointReal.y;
            if (fHW <= 2080.0f / 1080.0f)
                return;
            int iOldX = pointReal.x;
            pointReal.x = (int) (pointReal.y * 2080.0f / 1080.0f);
            iBias = iOldX - pointReal.x;
            realSize = new Point(pointReal.x, pointReal.y);
            screenBias = new Point(iBias, 0);
        }

        WindowManager.LayoutParams param = getWindow().getAttributes();
        param.width=pointReal.x;
        param.height=pointReal.y;
        if(indexTest==1) {
            // iBias/2 is integer division, so an odd bias loses half a pixel before the weight is
            // stored.
            param.verticalWeight = iBias/2;
        }
        else
        {
            param.horizontalWeight = iBias/2;
        }
        getWindow().setAttributes(param);
    }
    @Override
    public void onResume() {
        super.onResume();
        System.out.println("onResume");
        // Runs on every resume, so the current intent's shared text is handed over again each time
        // the activity returns.
        processExtraData();
        SdkLogic.onResume();
    }
    @Override public void onPause() {
        super.onPause();
        SdkLogic.onPause();
    }
    @Override public void onDestroy() {
        super.onDestroy();
        SdkLogic.onDestroy();

    }
    @Override
    public void onStop() {
        super.onStop();
        SdkLogic.onStop();
    }
    @Override
    public void onStart() {
        super.onStart();
        SdkLogic.onStart();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Intent forwardIntent = new Intent(this, MessageForwardingService.class);
        forwardIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
        forwardIntent.putExtras(intent);
        forwardIntent.setData(intent.getData());
        // From API 26 the work is queued through enqueueWork instead of startService, because
        // background service starts are restricted there.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O)
        startService(forwardIntent);
        else
            MessageForwardingService.enqueueWork(this,forwardIntent);
        // Makes getIntent return the new intent, so the onResume that follows processes it instead
        // of the launch intent.
        setIntent(intent);
        AndroidApi.recordStartBundle(intent);
    }
    /**
     * Builds the cache folder under AndroidApi.GetSDResPath() and creates it when missing. The
     * mkdirs result isn't checked, so callers get the path even if creation failed.
     */
    protected String getCachePath()
    {
        String strFileDir = AndroidApi.GetSDResPath()+"cache";
        File outputPath = new File(strFileDir);
        if(!outputPath.exists())
            outputPath.mkdirs();
        return strFileDir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult");
        super.onActivityResult(requestCode,resultCode,data);
        SdkLogic.onActivityResult(requestCode,resultCode,data);
        System.out.println("requestCode=" + requestCode + " resultCode=" + resultCode);
        if (null != data) {
            System.out.println("data = " + data.getDataString());
        }
        if (requestCode == REQUEST_CODE_SHARE_PICTURE) {
            if (resultCode == RESULT_OK) {
                AndroidApi.SendUnityMsg("0");
            } else {
                AndroidApi.SendUnityMsg("1");
            }
        }
        else if (requestCode == CHOOSE_PHOTO) {
            if (null != data) {
                if (null != data.getData()) {
                    System.out.println("select photo data = " + data.getDataString());
                }
                if (data.hasExtra("data")) {
                    System.out.println("select photo extra = " + data.getStringExtra("data"));
                }
            }
            if (data == null || data.getData() == null) {
                AndroidApi.SendUnityMsg("cancel");
                return;
            }
            // The crop writes to a fixed cache file, so each crop replaces the last one. The
            // result is limited to a 1:1 square of at most CameraUtil.m_iMaxHeadSize pixels per
            // side.
            String strPictureName = getCachePath() + "/hsidn_head_cache.jpg";
            File fileGo = new File(strPictureName);
            UCrop.of(data.getData(), Uri.fromFile(fileGo)).
                    withAspectRatio(1, 1).withMaxResultSize(CameraUtil.m_iMaxHeadSize, CameraUtil.m_iMaxHeadSize).start(this);
        }

        else if (requestCode == UCrop.REQUEST_CROP && resultCode != UCrop.RESULT_ERROR) {
            if (null != data) {
                if (null != data.getData()) {
                    System.out.println("UCrop photo data = " + data.getDataString());
                }
                if (data.hasExtra("data")) {
                    System.out.println("UCrop photo extra = " + data.getStringExtra("data"));
                }
            }
            // Reached for crop results other than RESULT_ERROR, and anything but RESULT_OK counts
            // as a cancel. On success the cropped image is decoded and saved to a second fixed
            // cache file, and its path goes to Unity. Any exception sends an empty message
            // instead.
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri=UCrop.getOutput(data);
                    InputStream isCrop = getContentResolver().openInputStream(resultUri);
                    Bitmap photo = BitmapFactory.decodeStream(isCrop);
                    isCrop.close();
                    String strPictureName = getCachePath() + "/hsidn_head.jpg";
                    CameraUtil.SaveBitmap(photo, strPictureName);
                    AndroidApi.SendUnityMsg(strPictureName);
                } catch (Exception e) {
                    e.printStackTrace();
                    AndroidApi.SendUnityMsg("");
                }
            } else {
                AndroidApi.SendUnityMsg("cancel");
            }
        }
        else if (resultCode == UCrop.RESULT_ERROR) {
            // This branch catches RESULT_ERROR from any request code. Unity gets an empty message
            // whether or not an error was found in the intent.
            final Throwable cropError = UCrop.getError(data);
            if (null != cropError) {
                System.out.println("UCrop RESULT_ERROR = " + cropError.getMessage());
            }
            AndroidApi.SendUnityMsg("");
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
       // Request code 321 reports "permission_rt|" plus a number. It sends 2 below API 23, where
       // permissions aren't requested at run time, and 3 when the first permission was granted. On
       // refusal it sends 0 when a rationale may be shown or the arrays are empty, and 1
       // otherwise. Only the first permission is checked.
       if(requestCode==321){
           if(Build.VERSION.SDK_INT<23){
               AndroidApi.SendUnityMsg("permission_rt|2");
               return;
           }
           if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
               if(permissions.length == 0 || shouldShowRequestPermissionRationale(permissions[0]))
               {
                   AndroidApi.SendUnityMsg("permission_rt|0");
               }
               else
               {
                   AndroidApi.SendUnityMsg("permission_rt|1");
               }
           }
           else {
               AndroidApi.SendUnityMsg("permission_rt|3");
           }
       }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Passes the dateUser extra to AndroidApi.SetCmdLine only when it is longer than 10
     * characters. It returns 1 in that case and 0 otherwise.
     */
    int handleSendText(Intent intent) {
        String strTest=intent.getStringExtra("dateUser");
        if(strTest!=null && strTest.length()>10) {
            System.out.println(strTest);
            AndroidApi.SetCmdLine(strTest);
            return 1;
        }
        return 0;
    }
    private void processExtraData() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) ) {
            if("text/plain".equals(type))
            {
                handleSendText(intent);
            }
        }
    }
}
