/*
 * Delegates to the Play services identifier client and returns only the id string from the info it
 * fetches.
 */
package com.rallalia.base;

import android.content.Context;

//获取Google广告ID，需在非主线程调用；没有Google Play服务时抛出异常
public class AdvertisingIdClient {
    public static String getGoogleAdId(Context context) throws Exception {
        return com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
