/*
 * Builds file URIs and intent data that work on both sides of API 24. From 24 it uses a
 * FileProvider with authority package name plus ".FileProvider", and it adds a read grant and an
 * optional write grant to the intent so the receiving app can open the content URI. Below 24 it
 * uses a plain file URI without grant flags.
 */
package com.rallalia.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileProviderUtils {
    public static Uri uriFromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            // Example: package "com.example.game" uses authority "com.example.game.FileProvider".
            // This must match a provider declared in the manifest, or getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * 兼容7.0+
     * 在intent中设置文件类型和文件（包括临时读写权限）
     * @param writeAble   是否需要写入权限
     */
    public static void setIntentDataAndType(Activity mContext,
                                            Intent intent,
                                            String fileType,
                                            File file,
                                            boolean writeAble) {
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setDataAndType(uriFromFile(mContext,file), fileType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), fileType);
        }
    }

    /**
     * 兼容7.0+
     * 在intent中设置文件类型和文件（包括临时读写权限）
     * @param writeAble   是否需要写入权限
     */
    public static void setIntentDataAndType(Context mContext,
                                            Intent intent,
                                            String fileType,
                                            Uri uri, boolean writeAble) {
        // This overload sets the given URI unchanged on both branches; only the grant flags differ
        // by API level.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setDataAndType(uri, fileType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(uri, fileType);
        }
    }
}
