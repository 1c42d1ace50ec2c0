/*
 * Tests the two push paths. One is a Firebase data message that shows a custom image notification.
 * The other is PushMsgService's polling, started by RestartServiceBroadcast, which fetches a
 * message list and posts one notification per entry. One local server answers every path:
 * push-action paths get pushReply, everything else an 8x8 PNG, and each request URI is recorded.
 * Polling is steered by the JVM proxy properties, which send its requests to this server, and by
 * the default time zone, which sets the local hour. stop restores both.
 */
package com.rallalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.rallalia.base.Plus2Activity;
import com.rallalia.base.PushMsgService;
import com.rallalia.base.RestartServiceBroadcast;
import com.rallalia.sdk.FirebaseNotification;
import com.rallalia.unityandroidbase.R;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class PushTest extends GameTestBase {
    private HttpServer server;
    /**
     * Copy-on-write because server threads append while the test thread checks contents.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The default zone is saved so stop can undo the changes pollOnce makes.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    /**
     * After the status letter, messages are split by # and fields by &, in the order id, time and
     * text. The test expects "bad" and "x&12:00&Odd" to be skipped, which leaves ids 1 and 2
     * posted and 2 as the last id.
     */
    private String pushReply = "S|1&10:00&Hello#2&11:00&World#bad#x&12:00&Odd";
    private NotificationManager notifications;

    @Before
    public void serve() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real PNG lets image loading decode successfully.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Proxied requests carry an absolute URI, so polling is recorded as a full URL while
            // direct image fetches are recorded as a path.
            requests.add(exchange.getRequestURI().toString());
            byte[] body = exchange.getRequestURI().getPath().startsWith("/AndroidPushAction")
                    ? pushReply.getBytes() : png.toByteArray();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        TimeZone.setDefault(zone);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private String local(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void firebaseImagePushShowsCustomNotification() throws Exception {
        // Picasso's provider is created first so the notification's image loads have a context.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        FirebaseNotification service = Robolectric.buildService(FirebaseNotification.class).create().get();
        Bundle data = new Bundle();
        data.putString("img_only", "1");
        data.putString("push_id", "42");
        data.putString("img_url", local("/push/bg.jpg"));
        // An img_only message with push_id 42 and an image URL on the local server.
        service.onMessageReceived(new RemoteMessage(data));
        idle();

        // The notification id is taken from push_id.
        Notification shown = shadowOf(notifications).getNotification(42);
        assertNotNull(shown);
        assertEquals(R.layout.pushview, shown.contentView.getLayoutId());
        assertEquals(R.layout.pushview_big, shown.bigContentView.getLayoutId());
        assertEquals("normal_channel", shown.getChannelId());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Plus2Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("42", open.getStringExtra("push_id"));
        // The test expects the big image to be fetched from bg_big.png beside bg.jpg. Both fetches
        // run off the main thread, hence idleUntil.
        idleUntil(() -> requests.contains("/push/bg.jpg") && requests.contains("/push/bg_big.png"));

        Bundle plain = new Bundle();
        plain.putString("push_id", "43");
        // A message without img_only shows nothing, so the count stays at 1.
        service.onMessageReceived(new RemoteMessage(plain));
        idle();
        assertEquals(1, shadowOf(notifications).size());
    }

    private SharedPreferences pollOnce(int localHour) throws Exception {
        // Finds the current UTC hour, then picks an offset that makes local time localHour. For
        // example, with localHour 15 at UTC hour 20: (15-20+24)%24 = 19, so GMT+19, and 20+19 = 39
        // is 15 o'clock the next day.
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + ((localHour - utcHour + 24) % 24)));
        // The proxy properties route the service's HTTP connections to the local server whatever
        // host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Reports a connected Wi-Fi network, so the service sees a network and polls.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ServiceController<PushMsgService> service = Robolectric.buildService(PushMsgService.class).create();
        // A nonzero next poll time marks the end of one polling round.
        idleUntil(() -> prefs.getInt("int_key_push_next_tm", 0) != 0);
        // Destroying the service stops further polling before the next test.
        service.destroy();
        return prefs;
    }

    @Test
    public void restartBroadcastStartsPollingThatPostsEachMessage() throws Exception {
        // Both the restart action and boot completed are expected to start PushMsgService.
        new RestartServiceBroadcast().onReceive(app, new Intent("service.restart.action"));
        assertEquals(PushMsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        new RestartServiceBroadcast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(app).getNextStartedService());

        long now = System.currentTimeMillis() / 1000;
        // Local hour 15 falls inside the polling hours, so a request is made.
        SharedPreferences prefs = pollOnce(15);
        assertTrue(requests.contains("http://push.example/AndroidPushAction/pushMsg.do?lastMsgId=0&gameId=62&version=1.0"));
        assertEquals(2, prefs.getInt("int_key_push_last_id", 0));
        // The next poll is scheduled one hour ahead, allowing 5 seconds of slack.
        assertEquals(now + 3600, prefs.getInt("int_key_push_next_tm", 0), 5);
        assertEquals(2, shadowOf(notifications).size());
        String[][] posted = {{"10:00", "Hello"}, {"11:00", "World"}};
        for (int id = 1; id <= 2; id++) {
            Notification shown = shadowOf(notifications).getNotification(id);
            assertEquals(posted[id - 1][0], shown.tickerText);
            assertEquals(posted[id - 1][1], shadowOf(shown).getContentTitle());
            assertEquals(posted[id - 1][0], shadowOf(shown).getContentText());
            assertEquals("normal_channel", shown.getChannelId());
            assertEquals(Plus2Activity.class.getName(),
                    shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // A bare status letter is a success with no messages.
        pushReply = "S";
        // Resets the next poll time so idleUntil waits for the new round instead of returning at
        // once.
        prefs.edit().putInt("int_key_push_next_tm", 0).commit();
        assertEquals(now + 3600, pollOnce(15).getInt("int_key_push_next_tm", 0), 5);
    }

    @Test
    public void outsideItsHoursPollingWaitsForTheMorning() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // At local hour 3 no request goes out.
        SharedPreferences prefs = pollOnce(3);
        assertTrue(requests.isEmpty());
        long wait = prefs.getInt("int_key_push_next_tm", 0) - now;
        // The wait may be 7 to 8 hours, plus 5 seconds of slack, because the test runs at an
        // unknown minute within local hour 3.
        assertTrue(String.valueOf(wait), wait >= 7 * 3600 - 5 && wait <= 8 * 3600 + 5);
    }
}
