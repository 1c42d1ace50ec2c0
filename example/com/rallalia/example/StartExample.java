/*
 * Cuts the first word of -Dcall at its last dot into a class name and a method name. It picks a
 * public method with that name and as many parameters as there are remaining words. Each word
 * becomes the parameter's primitive type or stays a String, and the method is invoked statically.
 * Everything printed afterwards is read only once the main looper has been drained.
 */
package com.rallalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.rallalia.base.Plus2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Does Unity's part and no more: launches Plus2Activity under Robolectric, makes the one static call
 * named in -Dcall ("class.method arg1 arg2 ...", as AndroidJavaClass.CallStatic does), prints what it
 * returned, runs the main looper and prints what reached the game and what opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        Plus2Activity activity = Robolectric.buildActivity(Plus2Activity.class).setup().get();
        String[] words = System.getProperty("call", "com.rallalia.base.AndroidApi.GetSelfPackageName").trim().split("\\s+");
        // A first word with no dot makes dot -1, and substring(0, -1) then throws.
        int dot = words[0].lastIndexOf('.');
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        Method method = null;
        // Only the name and parameter count are compared, so among overloads of the same arity the
        // last one getMethods returns is used; a matching instance method fails at invoke(null,
        // ...).
        for (Method m : Class.forName(words[0].substring(0, dot)).getMethods()) {
            if (m.getName().equals(words[0].substring(dot + 1)) && m.getParameterCount() == args.length) {
                method = m;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("no static method " + words[0] + " with " + args.length + " arguments");
        }
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            // Any type other than int, long, double or boolean gets the raw String; "5" for an int
            // parameter becomes Integer 5 for invoke to unbox, a non-number throws
            // NumberFormatException, and Boolean.valueOf reads anything but "true" in any case as
            // false.
            values[i] = type == int.class ? Integer.valueOf(args[i])
                    : type == long.class ? Long.valueOf(args[i])
                    : type == double.class ? Double.valueOf(args[i])
                    : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
        }
        com.rallalia.base.AndroidApi.SetCallBack("Game", "OnAnswer");
        Object returned = method.invoke(null, values);
        System.out.println("== returned: " + (method.getReturnType() == void.class ? "(void)" : returned));
        // Posted work such as dialogs, activity starts and replies runs only here, so every check
        // below must follow this idle.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("== to the game: " + item.msg);
        }
        // The alert is checked first because an AlertDialog is also a Dialog; otherwise only the
        // class name of a plain dialog is printed.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (alert != null) {
            ShadowAlertDialog shown = shadowOf(alert);
            System.out.println("== dialog: " + shown.getTitle() + " / " + shown.getMessage());
        } else if (dialog != null) {
            System.out.println("== dialog: " + dialog.getClass().getName());
        }
        // Each call removes the intent it returns, so the loop prints every start in order and
        // stops at null.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("== activity: " + started);
        }
        System.out.println("== activity finishing: " + activity.isFinishing());
    }
}
