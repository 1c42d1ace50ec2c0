/*
 * Asks a vendor feature class, loaded through the context's class loader, whether flag VIVO_NOTCH
 * is supported; an absent class or method, a null answer or any other failure gives false.
 */
package com.rallalia.notchUtils;

import android.content.Context;

import java.lang.reflect.Method;

//vivo刘海屏：android.util.FtFeature.isFeatureSupport(0x20)
public class VivoNotchUtils {
    private static final int VIVO_NOTCH = 0x00000020;

    public static boolean hasNotch(Context context) {
        try {
            Class<?> feature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method method = feature.getMethod("isFeatureSupport", int.class);
            return (Boolean) method.invoke(feature, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }
}
