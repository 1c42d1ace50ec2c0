/*
 * Drives Plus2Activity's result flows. These are sharing an image through a chooser, picking from
 * the album then cropping square with UCrop, cancelling or failing either step, and reading launch
 * data from start and new intents. Each test starts the action through AndroidApi, inspects the
 * intent the activity started, and feeds a result back with receiveResult. It then reads the
 * game's answer with listen and lastAnswer. The UCrop activity never runs, so the album test
 * writes the cropped file at the output URI itself before reporting success.
 */
package com.rallalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.firebase.messaging.MessageForwardingService;
import com.rallalia.base.AndroidApi;
import com.rallalia.base.CameraUtil;
import com.rallalia.base.Plus2Activity;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

public class Plus2ActivityTest extends GameTestBase {
    /**
     * Writes a 40x30 red bitmap into the cache directory through CameraUtil.SaveBitmap, so each
     * test has a real image file.
     */
    private File jpeg(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        CameraUtil.SaveBitmap(bitmap, file.getPath());
        return file;
    }

    @Test
    public void gameShareSendsJpegCopyThroughChooserAndAnswersResult() throws Exception {
        File picture = jpeg("share.jpg");
        // The picture lives in the cache directory, yet the stream below must point at a copy
        // under files, exposed through the FileProvider.
        AndroidApi.GameShare("info", "Share it", "https://example.com", picture.getPath(), "flag text");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share it", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals("flag text", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.rallalia.unityandroidbase.FileProvider/files/share.jpg", uri.toString());
        assertTrue(new File(activity.getFilesDir(), "share.jpg").exists());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        ShadowActivity shadow = shadowOf(activity);
        // listen comes before each result because the callback serves one answer only.
        listen();
        // RESULT_OK is expected to answer 0, and RESULT_CANCELED to answer 1.
        shadow.receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("0", lastAnswer());
        listen();
        shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals("1", lastAnswer());
    }

    @Test
    public void albumPickThenSquareCropSavesJpegForTheGame() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AndroidApi.m_strSdPath = "";
        // Called with 200 and 120, the crop later shows 200 for both maximum sizes and an aspect
        // of 1. The crop is square at the first value.
        AndroidApi.OpenAlbum(200, 120);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(Plus2Activity.CHOOSE_PHOTO, pick.requestCode);

        File picked = jpeg("picked.jpg");
        // Returns the picked file as the result data, as the system picker would.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = nextStarted();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        assertEquals(picked.getPath(), ((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        assertEquals(200, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(200, crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0f);
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The crop output is the cache file hsidn_head_cache.jpg under the res path. The final
        // answer names a separate file, hsidn_head.jpg, which must be non-empty.
        assertEquals(AndroidApi.GetSDResPath() + "cache/hsidn_head_cache.jpg", output.getPath());

        // UCropActivity's part: it writes the square crop to the output uri.
        Files.copy(jpeg("cropped.jpg").toPath(), new File(output.getPath()).toPath());
        listen();
        // The crop result reports its output URI through UCrop's extra.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        String saved = lastAnswer();
        assertEquals(AndroidApi.GetSDResPath() + "cache/hsidn_head.jpg", saved);
        assertTrue(new File(saved).length() > 0);
    }

    @Test
    public void albumOrCropCancelAnswersCancelAndCropErrorEmpty() {
        AndroidApi.OpenAlbum(100, 100);
        Intent pick = nextStarted();
        listen();
        // Cancelling the album pick answers "cancel".
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", lastAnswer());

        // Builds a UCrop intent directly and starts it with REQUEST_CROP, so crop results arrive
        // without going through the album.
        Intent crop = UCrop.of(Uri.parse("file:///a.jpg"), Uri.parse("file:///b.jpg")).getIntent(activity);
        activity.startActivityForResult(crop, UCrop.REQUEST_CROP);
        listen();
        // A crop error answers an empty string.
        shadowOf(activity).receiveResult(nextStarted(), UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IllegalStateException("bad image")));
        assertEquals("", lastAnswer());
        activity.startActivityForResult(crop, UCrop.REQUEST_CROP);
        listen();
        // Cancelling the crop answers "cancel", the same as cancelling the pick.
        shadowOf(activity).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals("cancel", lastAnswer());
    }

    @Test
    public void launchDataFromStartAndNewIntents() {
        // The start intent carries dateUser, which becomes the command line, and other extras that
        // become push data.
        Intent start = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra("dateUser", "user=abc;day=12").putExtra("push_id", "7").putExtra("kind", "gift");
        ActivityController<Plus2Activity> controller = Robolectric.buildActivity(Plus2Activity.class, start).setup();
        assertEquals("user=abc;day=12", AndroidApi.GetCmdLine());
        assertEquals("7", AndroidApi.getPushData("push_id"));
        // delPushData removes a single key and leaves kind in place. clearPushData then removes
        // the rest.
        AndroidApi.delPushData("push_id");
        assertNull(AndroidApi.getPushData("push_id"));
        assertEquals("gift", AndroidApi.getPushData("kind"));
        AndroidApi.clearPushData();
        assertNull(AndroidApi.getPushData("kind"));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("rallalia://open/room?key=abc&room=9"));
        // A new view intent replaces the start parameters with its query keys, plus scheme and
        // wholeuri entries.
        controller.newIntent(view);
        assertEquals("abc", AndroidApi.getStartParam("key"));
        assertEquals("rallalia", AndroidApi.getStartParam("scheme"));
        assertEquals("rallalia://open/room?key=abc&room=9", AndroidApi.getStartParam("wholeuri"));
        // The same intent is also forwarded to MessageForwardingService as a RECEIVE action with
        // the same data.
        Intent forwarded = shadowOf(controller.get()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), forwarded.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals(view.getData(), forwarded.getData());
    }
}
