/*
 * Short-lived activity that initialises AndroidApi from Unity's current activity when its handler
 * is still null. It then finishes in onStart, so launching it only runs that setup.
 */
package com.rallalia.base;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class InitAndroidApiActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //AndroidApi未初始化时进行初始化
        if(AndroidApi.handlerMsg == null)
        {
            AndroidApi.IniAndroidApi(UnityPlayer.currentActivity,UnityPlayer.currentActivity.getClass());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        finish();
    }
}
