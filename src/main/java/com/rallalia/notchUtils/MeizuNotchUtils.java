/*
 * Notch presence comes from a static boolean field read reflectively, and height comes from a
 * named system dimen resource, 0 when that resource is absent.
 */
package com.rallalia.notchUtils;

import android.content.Context;

import java.lang.reflect.Field;

//魅族刘海屏：flyme.config.FlymeFeature.IS_FRINGE_DEVICE与系统尺寸fringe_height
public class MeizuNotchUtils {
    public static boolean hasNotch(Context context) {
        try {
            Class<?> feature = Class.forName("flyme.config.FlymeFeature");
            Field field = feature.getDeclaredField("IS_FRINGE_DEVICE");
            // A null field value fails the Boolean unboxing and, like an absent class, ends in
            // false.
            return (Boolean) field.get(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getNotchHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("fringe_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
