/*
 * Starts PushMsgService on the service.restart.action or BOOT_COMPLETED action, compared ignoring
 * case, but only while PushMsgService.bStart shows no loop running.
 */
package com.rallalia.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartServiceBroadcast extends BroadcastReceiver {
 
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	System.out.println("RestartServiceBroadcast onReceive  --- "+intent.getAction());

        if(intent.getAction().equalsIgnoreCase("service.restart.action")||intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED"))
        {
        	
        	System.out.println("RestartServiceBroadcast onReceive  --- ");
            
            
            
            if(PushMsgService.bStart==false)
            	context.startService(new Intent(context,PushMsgService.class));
          
        }
    }
}
