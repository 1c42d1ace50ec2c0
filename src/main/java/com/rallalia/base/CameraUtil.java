/*
 * openAlbum records the larger requested side, then starts a gallery pick whose result comes back
 * under CHOOSE_PHOTO; SaveBitmap writes a bitmap to a file path.
 */
package com.rallalia.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.IOException;

//相册选择与头像保存
public class CameraUtil {
    public static int m_iMaxHeadSize = 0;//裁剪结果的最大边长

    //打开相册，选择结果回到Plus2Activity.onActivityResult
    public static void openAlbum(Activity activity, int w, int h) {
        m_iMaxHeadSize = Math.max(w, h);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, Plus2Activity.CHOOSE_PHOTO);
    }

    //以JPEG格式保存图片
    public static void SaveBitmap(Bitmap bitmap, String path) throws IOException {
        FileOutputStream fos = new FileOutputStream(path);
        try {
            // Quality 100 is the highest JPEG setting; the finally closes the stream even when
            // compress or flush throws.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }
}
