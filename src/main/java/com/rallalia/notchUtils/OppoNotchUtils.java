/*
 * Presence is a package-manager system feature; height is parsed from a system property.
 */
package com.rallalia.notchUtils;

import android.content.Context;

//OPPO刘海屏：系统特性com.oppo.feature.screen.heteromorphism，
//刘海区域由系统属性ro.oppo.screen.heteromorphism给出，如"378,0:702,80"
public class OppoNotchUtils {
    public static boolean hasNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static int getNotchHeight(Context context) {
        String[] corners = RomUtils.getSystemProperty("ro.oppo.screen.heteromorphism").split(":");
        try {
            // For "378,0:702,80" the text after the colon is "702,80" and its second number 80 is
            // returned; an empty or malformed property throws inside the try and gives 0.
            return Integer.parseInt(corners[1].split(",")[1].trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
