// Stand-in for the Unity engine's UnityPlayer, which no registry serves. It holds only the members
// this plug-in calls; the real engine renders the game in this view and delivers messages to it.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * Empty in this stub; the real UnityPlayer.quit shuts the engine down.
     */
    public void quit() {
    }

    /** Hands a message to the game: here it is logged, one line naming all three. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
