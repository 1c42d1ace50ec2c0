/*
 * Before every test, clears FileProvider's static root cache, sets Plus2Activity.gaid and builds a
 * fully set-up activity. Answers are read back from the Unity log tag, where each message after
 * PREFIX is one payload, so a test calls listen before an action and lastAnswer after it. idle and
 * idleUntil pump the main looper for work that other threads post.
 */
package com.rallalia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.rallalia.base.AndroidApi;
import com.rallalia.base.Plus2Activity;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Starts Plus2Activity as Unity does and reads what reaches the game through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * A Unity log line beginning with this text is an answer, and the remainder is the payload.
     */
    protected static final String PREFIX = "UnitySendMessage Game OnAnswer ";
    protected Plus2Activity activity;

    @Before
    public void startGame() throws Exception {
        // Each test is a new app process: FileProvider's cached roots would name an earlier test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Set before setup, so the activity has the value from creation on.
        Plus2Activity.gaid = "100";
        activity = Robolectric.buildActivity(Plus2Activity.class).setup().get();
    }

    /** Sets the one-shot callback as the game does before a call that answers. */
    protected static void listen() {
        AndroidApi.SetCallBack("Game", "OnAnswer");
    }

    protected static List<String> answers() {
        List<String> out = new ArrayList<>();
        // The logs gather over the whole test, so the answers come back in order. lastAnswer takes
        // the final one, or null if none arrived.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(PREFIX)) {
                out.add(item.msg.substring(PREFIX.length()));
            }
        }
        return out;
    }

    protected static String lastAnswer() {
        List<String> all = answers();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post. */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Runs at most 200 rounds of 25 ms, about 5 seconds, idling after each sleep. The final
        // check throws if the condition still fails.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    protected Intent nextStarted() {
        // Takes the oldest started intent not yet read, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
