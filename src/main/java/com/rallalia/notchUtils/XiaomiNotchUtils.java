/*
 * Presence is true only when the system property is exactly "1"; height is a named system dimen
 * resource, 0 when the platform lacks it.
 */
package com.rallalia.notchUtils;

import android.content.Context;

//小米刘海屏：系统属性ro.miui.notch与系统尺寸notch_height
public class XiaomiNotchUtils {
    public static boolean hasNotch(Context context) {
        return "1".equals(RomUtils.getSystemProperty("ro.miui.notch"));
    }

    public static int getNotchHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
