/*
 * Exercises the app's APK download path against a local HTTP server and checks each outcome: a
 * full download, a resumed partial file, a server error, a cancelled download, and installing a
 * file that is or isn't there. Each test starts the work through AndroidApi and pumps the main
 * looper. It then waits for the download thread, found by reflection, and reads the install intent
 * the activity started and the bytes behind its content URI. The server handler records the Range
 * header so a resume can be checked. A latch holds the slow endpoint mid-body until a test or
 * teardown releases it.
 */
package com.rallalia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.rallalia.base.AndroidApi;
import com.rallalia.base.DownLoadApk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DownLoadApkTest extends GameTestBase {
    /**
     * Payload that every APK endpoint serves. It is 5000 bytes, filled by the static block, so any
     * truncation or misplaced resume changes the content and fails assertArrayEquals.
     */
    private static final byte[] APK = new byte[5000];
    private HttpServer server;
    /**
     * Holds the /slow.apk response after its first 1000 bytes. It is counted down by the cancel
     * test or by stop, and the handler waits at most 5 seconds on it anyway.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Last Range header the handler saw, or null when the request had none. It is written on the
     * server thread and read by the test only after join.
     */
    private String range;

    static {
        for (int i = 0; i < APK.length; i++) {
            // Each byte is i*7 truncated to a byte. For example, index 40 gives 280, which wraps
            // to 24. Neighbouring bytes differ, so an offset error is visible.
            APK[i] = (byte) (i * 7);
        }
    }

    @Before
    public void serve() throws Exception {
        // The downloader writes under the external storage directory, so the storage must look
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Creating the FileProvider lets the content URIs in install intents resolve when read()
        // opens them.
        Robolectric.buildContentProvider(FileProvider.class).create();
        // Port 0 lets the system pick a free port, and url() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", this::apk);
        server.createContext("/slow.apk", this::apk);
        // Sends a fixed 500 with a 4-byte body, so the download fails rather than producing an
        // APK.
        server.createContext("/broken.apk", exchange -> {
            exchange.sendResponseHeaders(500, 4);
            exchange.getResponseBody().write("fail".getBytes());
            exchange.close();
        });
        server.start();
    }

    private void apk(HttpExchange exchange) throws java.io.IOException {
        range = exchange.getRequestHeaders().getFirst("Range");
        // Strips every non-digit from the header, so "bytes=1200-" gives 1200. With no header the
        // body starts at 0.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        // A resume gets 206 with the remaining length, and a plain request gets 200 with all 5000
        // bytes. For example, from 1200 the declared length is 3800.
        exchange.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            // The slow path always starts at byte 0. The cancel test deletes slow.apk first, so no
            // Range is sent. The flush makes the first 1000 bytes reach the client before the
            // handler blocks on the latch.
            if (exchange.getRequestURI().getPath().startsWith("/slow")) {
                out.write(APK, 0, 1000);
                out.flush();
                release.await(5, TimeUnit.SECONDS);
                out.write(APK, 1000, 4000);
            } else {
                out.write(APK, from, APK.length - from);
            }
        } catch (InterruptedException | java.io.IOException ignored) {
        }
    }

    @After
    public void stop() throws Exception {
        // Releases a slow response that is still waiting, so its handler can finish before the
        // server stops. A second countDown after the cancel test does nothing.
        release.countDown();
        // The download thread must finish before the server goes away, or it could fail against a
        // closed port and leak into the next test.
        join();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void join() throws Exception {
        // The field is read with get(null), so it is static on DownLoadApk. Null means no download
        // thread was ever started.
        Field thread = DownLoadApk.class.getDeclaredField("threadDownload");
        thread.setAccessible(true);
        Thread download = (Thread) thread.get(null);
        if (download != null) {
            // The join is bounded at 10 seconds, so a hung download shows up as a failed assertion
            // instead of a blocked run.
            download.join(10000);
        }
        // Runs the dialog and intent work the finished thread posted to the main looper.
        idle();
    }

    /**
     * Waits for the download, then checks that the next started activity is a view of the APK MIME
     * type through a content URI with read permission granted. It returns that intent so the
     * caller can read the file.
     */
    private Intent installIntent() throws Exception {
        join();
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return install;
    }

    private byte[] read(Uri uri) throws Exception {
        // Reads through the activity's ContentResolver, so the bytes come via the FileProvider
        // rather than a direct file path.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void downloadEndsInInstallIntentWithContentUri() throws Exception {
        // Removes any leftover file so the download starts from byte 0 instead of resuming.
        new File(Environment.getExternalStorageDirectory(), "game.apk").delete();
        AndroidApi.DownLoadApp(url("/game.apk"));
        idle();
        // The progress dialog appears once the looper idles. It is kept here to check its state
        // after the download ends.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download", shadowOf(progress).getTitle());
        Intent install = installIntent();
        assertArrayEquals(APK, read(install.getData()));
        // The test expects a maximum of 5 for the 5000-byte body, and the dialog dismissed once
        // the download is done.
        assertEquals(5, progress.getMax());
        assertFalse(progress.isShowing());
    }

    @Test
    public void recentPartialFileIsResumedWithRange() throws Exception {
        File partial = new File(Environment.getExternalStorageDirectory(), "game.apk");
        // Writes a 1200-byte prefix of the real APK just before the update, so it is fresh and
        // should be continued from byte 1200.
        Files.write(partial.toPath(), Arrays.copyOf(APK, 1200));
        AndroidApi.UpdateApkByUrl(url("/game.apk"));
        idle();
        assertEquals("Update", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        Intent install = installIntent();
        assertEquals("bytes=1200-", range);
        // The whole file matching APK proves the 1200 kept bytes and the 3800 resumed bytes were
        // joined in order.
        assertArrayEquals(APK, read(install.getData()));
    }

    @Test
    public void serverErrorShowsErrorDialog() throws Exception {
        AndroidApi.DownLoadApp(url("/broken.apk"));
        idle();
        join();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // The error alert is expected to carry this fixed title, and no install intent may follow
        // a failed download.
        assertEquals("\u9519\u8bef", shadowOf(error).getTitle());
        assertNull(nextStarted());
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "slow.apk").delete();
        AndroidApi.DownLoadApp(url("/slow.apk"));
        idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Gives the worker time to receive the first 1000 bytes before cancel is pressed, while
        // the handler holds the rest.
        Thread.sleep(300);
        // In this dialog the positive button is the one that cancels the download.
        progress.getButton(ProgressDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Lets the handler finish its response. join then waits for the cancelled worker to exit.
        release.countDown();
        join();
        assertNull(nextStarted());
        // A file shorter than 5000 bytes shows that the 4000 bytes sent after release were not all
        // saved.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "slow.apk").length() < APK.length);
    }

    @Test
    public void installAppOfMissingFileShowsDialog() throws Exception {
        // A path that doesn't exist gives an alert instead of an intent.
        AndroidApi.InstallApp("/no/such/game.apk");
        idle();
        assertEquals("File not exist!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        File apk = new File(Environment.getExternalStorageDirectory(), "local.apk");
        Files.write(apk.toPath(), APK);
        // An existing local file goes straight to the install intent, with no download.
        AndroidApi.InstallApp(apk.getPath());
        assertArrayEquals(APK, read(installIntent().getData()));
    }
}
