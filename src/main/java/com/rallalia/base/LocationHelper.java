/*
 * Gets one device location fix and turns coordinates into a JSON string with address details. init
 * picks an enabled provider and records a code in state, preferring network over GPS. Only for the
 * network provider with permission does it seed location from the last known fix and register a
 * listener. The first update stores the fix and unregisters. getLocationInfo and getAddress read
 * that shared static location, reverse-geocode it with Geocoder and return latitude, longitude,
 * country, city, address and the latest state. init must run first, since the geocoder and
 * listener removal use mainActivity.
 */
package com.rallalia.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

//位置信息获取
public class LocationHelper {
    public static LocationManager locationManager;//位置信息管理器
    public static Activity mainActivity;//上下文
    public static boolean isInit = false;//是否初始化成功
    public static String locationProvider ="";//当前位置使用的 提供源
    public static Location location = null;//最后获取的位置信息
    /**
     * Each call to init, getLocationInfo or getAddress can overwrite this, so the reported code
     * reflects the latest call, not just the provider.
     */
    public static int state;//定位状态 1网络定位,2GPS定位,-1无可用定位源,-2没有权限,-8使用已有定位,-9使用未更新的定位,-10异常

   /**
    * The same instance is passed to requestLocationUpdates and removeUpdates, which is how removal
    * matches the registration.
    */
   static LocationListener locationListener  = new LocationListener() {
        @Override
        public void onLocationChanged(Location clocation) {
            if(clocation != null)
            {
                location = clocation;
                // After the first non-null fix no more updates arrive, so later reads keep
                // returning it until init registers again.
                removeLocationUpdatesListener();//只获取一次
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    //初始化
    static public void init(Activity activity)
    {
        mainActivity = activity;
        locationManager = (LocationManager)mainActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {//使用网络定位
            System.out.println("-----LocationHelper.NETWORK_PROVIDER-----");
            locationProvider = LocationManager.NETWORK_PROVIDER;
            state = 1;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {// 获取高精度位置信息:
            System.out.println("-----LocationHelper.GPS_PROVIDER-----");
            locationProvider = LocationManager.GPS_PROVIDER;
            state = 2;
        } else {
            System.out.println("-----LocationHelper.NO LOCATION PROVIDER-----");
            locationProvider = "";
            state = -1;
        }
        // With GPS or no provider, no updates are requested, location keeps its previous value and
        // isInit stays false.
        if(locationProvider == LocationManager.NETWORK_PROVIDER)//仅网络定位时请求位置更新
        {
            // This fails only when both fine and coarse permission are denied; either grant
            // passes. Below API 23 it always passes.
            if( Build.VERSION.SDK_INT >= 23 && mainActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && mainActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                System.out.println("-------Build.VERSION.SDK_INT >= 23------");
                state = -2;
            }
            if(state > 0){
                //先获取最后已知位置
                location = locationManager.getLastKnownLocation(locationProvider);
                // Every 2000 ms with no minimum distance. With a plain listener the calling thread
                // needs a Looper to receive callbacks.
                locationManager.requestLocationUpdates(locationProvider, 2000, 0, locationListener);
            }
            // Set even when permission was missing and state is -2.
            isInit = true;
        }
    }

    //去除监听
    public static void removeLocationUpdatesListener() {
        // 在进行任何的sdk使用之前都应该有这个权限校验
        if (Build.VERSION.SDK_INT >= 23 &&  mainActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && mainActivity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns silently without permission, leaving any registration in place.
            return;
        }
        if(locationManager != null )
        {
            locationManager.removeUpdates(locationListener);
        }
    }

    //获取位置信息
    static public  String getLocationInfo()
    {
        // Without a fix both stay 0, and getAddress then fills empty country, city and address.
        double longitude = 0;
        double latitude = 0;
        if(location != null)
        {
            latitude = location.getLatitude();//纬度
            longitude = location.getLongitude();//经度

            // Any stored fix replaces the init code, e.g. state 1 becomes -9.
            state = -9;//已经有了地址，但是没有更新,只有更新地址时取值才有效
        }
        return getAddress(latitude,longitude,false);
    }
    //通过经纬度获取具体的位置
    public static String getAddress(double latitude, double longitude, boolean bAutoClearState) {
        JSONObject shtJson  = new JSONObject();
        if(bAutoClearState)
        {
            //已有有效定位时使用已有定位
            if(location != null)
            {
                double locLatitude = location.getLatitude();//纬度
                double locLongitude = location.getLongitude();//经度
                // A coordinate of exactly 0 on either axis is treated as no fix, here and in the
                // geocoding check below.
                if(locLatitude != 0 && locLongitude != 0)
                {
                    latitude = locLatitude;
                    longitude = locLongitude;
                }
            }
            if(latitude != 0 && longitude != 0)
                state = -8;//使用已有的定位,只有更新地址时取值才有效
        }

        try {
            shtJson.put("latitude",latitude);
            shtJson.put("longitude",longitude);
            //获取地址
            if(longitude != 0 && latitude != 0) {
                Geocoder geocoder = new Geocoder(mainActivity, Locale.getDefault());
                // Geocoder can block on lookup and throws IOException when the service is
                // unavailable. That lands in the catch below with state -10.
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // If the first result is null, the country, city and address keys are left out
                    // entirely.
                    if(address != null)
                    {
                        int maxIndex = address.getMaxAddressLineIndex();
                        System.out.println("-------getAddress-maxIndex:"+maxIndex);

                        shtJson.put("country", address.getCountryName());
                        shtJson.put("city", address.getLocality());
                        // Clamps the line index: 3 gives 1, 0 gives 0, -1 stays -1. So the second
                        // line is used when two or more exist, else the first, else an empty
                        // string.
                        maxIndex = (maxIndex >= 1)?1:((maxIndex >= 0)? 0 : -1);
                        if(maxIndex >= 0)
                        {
                            shtJson.put("address", address.getAddressLine(maxIndex));
                        }
                        else
                        {
                            shtJson.put("address", "");
                        }
                    }
                }
                else
                {
                    shtJson.put("country", "");
                    shtJson.put("city", "");
                    shtJson.put("address", "");
                }
            }
            else
            {
                shtJson.put("country", "");
                shtJson.put("city", "");
                shtJson.put("address", "");
            }
        } catch (Exception e) {
            // The JSON keeps whatever fields were put before the failure.
            state = -10;
            System.out.println("------------LocationHelper.getAddress-exception:"+e.getMessage());
            e.printStackTrace();
        }
        try {
            // A separate try, so state is added even after the geocoding block failed.
            shtJson.put("state",state);
        } catch (Exception e) {
        }
        String locationInfo = shtJson.toString();
        System.out.println("------------LocationHelper.getAddress-end:"+latitude+","+longitude+","+locationInfo);
        return locationInfo;
    }
}
