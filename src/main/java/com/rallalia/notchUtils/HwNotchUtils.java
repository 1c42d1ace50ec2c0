/*
 * Both public queries go through call, which loads the vendor class by name from the context's
 * class loader and invokes a no-argument static method. Every failure becomes null, which the
 * callers turn into false or null. An answer of an unexpected type is treated the same as an
 * absent class.
 */
package com.rallalia.notchUtils;

import android.content.Context;

import java.lang.reflect.Method;

//华为刘海屏：com.huawei.android.util.HwNotchSizeUtil
public class HwNotchUtils {
    public static boolean hasNotch(Context context) {
        Object ret = call(context, "hasNotchInScreen");
        return ret instanceof Boolean && (Boolean) ret;
    }

    //返回{宽, 高}，设备不支持时返回null
    public static int[] getNotchSize(Context context) {
        Object ret = call(context, "getNotchSize");
        return ret instanceof int[] ? (int[]) ret : null;
    }

    private static Object call(Context context, String name) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = util.getMethod(name);
            return method.invoke(util);
        } catch (Exception e) {
            return null;
        }
    }
}
