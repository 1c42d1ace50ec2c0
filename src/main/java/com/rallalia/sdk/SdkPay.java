/*
 * Payment hooks that SdkLogic forwards to whenever its payInstance is set; every method body is
 * empty, so these calls do nothing.
 */
package com.rallalia.sdk;

import android.app.Activity;
import android.content.Intent;

public class SdkPay{

    public void SetDebugMode(boolean isDebug)
    {

    }

    public void Init(Activity mainActivity)
    {

    }

    public void pay(String param1, String param2)
    {	

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {

    }
}
