/*
 * Checks what starting the game activity sets up: UnityPlayer.currentActivity points at it,
 * AndroidApi has a message handler, the window keeps the screen on, and a "normal_channel"
 * notification channel exists. It then checks that Plus2Activity.gaid moves off "100" to "101",
 * and that IniAndroidApiUnity launches InitAndroidApiActivity.
 */
package com.rallalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.view.WindowManager;

import com.rallalia.base.AndroidApi;
import com.rallalia.base.InitAndroidApiActivity;
import com.rallalia.base.Plus2Activity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class StartTest extends GameTestBase {
    @Test
    public void startInitsApiChannelAndFallsBackToAdId101() throws Exception {
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(AndroidApi.handlerMsg);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("normal_channel"));
        // The loop waits while gaid still reads "100", so the next check sees the value it settled
        // on, which must be exactly "101".
        idleUntil(() -> !"100".equals(Plus2Activity.gaid));
        assertEquals("101", Plus2Activity.gaid);

        // The activity this call starts is read back with nextStarted() and identified by its
        // component class name.
        AndroidApi.IniAndroidApiUnity();
        assertEquals(InitAndroidApiActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
