/*
 * Keeps the TelephonyManager fetched at construction and uses it to report a carrier code taken
 * from the subscriber ID's prefix, and the line-1 phone number.
 */
package com.rallalia.base;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {
     private String IMSI;
     private TelephonyManager telephonyManager;
   
     public SIMCardInfo(Context context) 
     {
        IMSI = null;
         
         telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
         
     }
     
     /**
      * Returns "1", "2" or "3" for the three listed prefix groups, and "0" when the subscriber ID
      * is null or matches none. The name string is only printed. The IMSI field is overwritten on
      * every call.
      */
     public String getProvidersName()
     {
    	 String ProvidersName = null;
         String providerCode="0";
         IMSI = telephonyManager.getSubscriberId();
         if (IMSI != null)
         {
             if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007"))
             {
               ProvidersName ="\u4e2d\u56fd\u79fb\u52a8";
               providerCode="1";
             }else if (IMSI.startsWith("46001") || IMSI.startsWith("46006"))
             {
            	 ProvidersName ="\u4e2d\u56fd\u8054\u901a";
             	 providerCode="2";
             }else if (IMSI.startsWith("46003") || IMSI.startsWith("46005"))
             {
            	 ProvidersName ="\u4e2d\u56fd\u7535\u4fe1";
             	 providerCode="3";
             }else
             {
            	 ProvidersName = "\u672a\u77e5\u79fb\u52a8\u8fd0\u8425\u5546";
             }
         }
         System.out.println("\u5f53\u524d\u624b\u673a\u5361\u7f51\u7edc\u8fd0\u8425\u5546\u4e3a: " + ProvidersName);
         return providerCode;
     }
   
     public String getNativePhoneNumber()
     {
         // Returns whatever getLine1Number gives, which can be null when the number isn't
         // available.
         String NativePhoneNumber=telephonyManager.getLine1Number();
         return NativePhoneNumber;
     }

}
