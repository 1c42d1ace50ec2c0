/*
 * Receives Firebase Cloud Messaging pushes and logs them. Data payloads that carry an img_only key
 * get a custom-layout notification built here, and every other message goes to the base class.
 * Each payload entry becomes an extra on an intent that opens Plus2Activity. The payload's push_id
 * serves as both the PendingIntent request code and the notification id. When img_url is present,
 * the small and big background images are loaded with Picasso on the main thread into the
 * notification's RemoteViews; otherwise the notification is posted straight away.
 */
package com.rallalia.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.rallalia.base.Plus2Activity;
import com.rallalia.unityandroidbase.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.util.Map;
import java.util.Set;

public class FirebaseNotification extends FirebaseMessagingService{
	private static String TAG = "FirebaseNotification";

	public FirebaseNotification() {

	}

	@Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
		// Only the logging is guarded, so the routing below still runs if a log call throws.
		try {

			Log.d(TAG, "From: " + remoteMessage.getFrom());
			Log.d(TAG, "data: "+remoteMessage.getData());

			// 取出通知，即可对通知中的内容进行判定，接下来判断消息
            if (remoteMessage.getNotification() != null) {
				Log.d(TAG, "Message Notification Body: "
						+ remoteMessage.getNotification().getBody());
			}

		} catch (Exception e) {

			Log.e(TAG, e.getMessage(), e);
			
		}

		// 消息的实际载体是data
        if(remoteMessage.getData()!=null && remoteMessage.getData().containsKey("img_only")){
            notifyCustomMessage(remoteMessage);
		}
        else {
			super.onMessageReceived(remoteMessage);
		}
	}

	@Override
    public void onDeletedMessages() {
		// Called when pending messages were dropped before delivery; it only logs before deferring
		// to the base class.
		Log.d(TAG, "onDeletedMessages！");

        super.onDeletedMessages();
	}	

    private void notifyCustomMessage(RemoteMessage remoteMessage) {
        NotificationManager nfm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, Plus2Activity.class);
        Map<String, String> map = remoteMessage.getData();
        Set<String> keys = map.keySet();
        // Every data entry is copied as a string extra, so Plus2Activity receives the whole
        // payload when the user taps the notification.
        for (String key : keys) {
            intent.putExtra(key, map.get(key));
        }
        // push_id must be present and a decimal int, or NumberFormatException is thrown out of
        // this method. It is the request code, so each notification keeps its own PendingIntent
        // and extras, and the notification id, so a later push with the same id replaces this one.
        final int pushId = Integer.parseInt(remoteMessage.getData().get("push_id"));
        PendingIntent pi = PendingIntent.getActivity(this, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.pushview);
        RemoteViews bigRemoteViews = new RemoteViews(getPackageName(), R.layout.pushview_big);
        // On Android 8 and later a notification posts only to an existing channel, so a channel
        // with this id has to be registered before pushes arrive.
        Notification notification = new NotificationCompat.Builder(this, "normal_channel")
                .setSmallIcon(R.drawable.ic_notification)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setPriority(4)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        // The custom views are set on the built notification's fields, which replaces the
        // builder's own layout; the expanded bigContentView exists from API 16.
        if( Build.VERSION.SDK_INT >= 16) {
            notification.bigContentView = bigRemoteViews;
        }
        notification.contentView = remoteViews;

        if (remoteMessage.getData().containsKey("img_url")) {
            final String bgImageUrl = remoteMessage.getData().get("img_url");

            // The big image URL is the small one with its extension swapped: img/bg.jpg becomes
            // img/bg_big.png, and the result is always .png.
            int dotIndex = bgImageUrl.lastIndexOf(".");
            String subLeft = bgImageUrl.substring(0, dotIndex);
            final String bgImageBigUrl = subLeft + "_big.png";

            try {
                //获取一个Handler，在UI线程里更新notification
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(!bgImageUrl.equals(null)){
                            // Picasso loads asynchronously and, when each image arrives, sets it
                            // into the RemoteViews and re-posts the notification under pushId.
                            Picasso.get().load(bgImageUrl).into(remoteViews, R.id.push_bg, pushId, notification);
                            if( Build.VERSION.SDK_INT >= 16) {
                                Picasso.get().load(bgImageBigUrl).into(bigRemoteViews, R.id.push_bg_big, pushId, notification);
                            }
                        }
                        // Posted at once, before the images load, so the notification first
                        // appears without its backgrounds and is updated in place as each load
                        // completes.
                        nfm.notify(pushId, notification);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            nfm.notify(pushId, notification);
        }
	}

}
