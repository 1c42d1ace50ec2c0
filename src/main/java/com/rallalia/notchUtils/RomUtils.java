/*
 * Brand checks compare a fixed lowercase name, ignoring case, with both Build.MANUFACTURER and
 * Build.BRAND, so a match on either field counts. getSystemProperty calls
 * android.os.SystemProperties.get(key, "") by reflection and returns "" on any failure.
 */
package com.rallalia.notchUtils;

import android.os.Build;

import java.lang.reflect.Method;

//根据Build的厂商和品牌判断ROM
public class RomUtils {
    public static boolean isHuawei() {
        return is("huawei") || is("honor");
    }

    public static boolean isXiaomi() {
        return is("xiaomi") || is("redmi");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    private static boolean is(String name) {
        // Calling equalsIgnoreCase on the literal keeps a null Build field from throwing.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }

    //读取系统属性，不存在时返回空字符串
    static String getSystemProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
