/*
 * Opens the archive once and serves entries by exact path, giving null instead of an exception
 * when no entry has that name.
 */
package com.rallalia.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//读取扩展包(obb)中的文件
public class ZipResourceFile {
    private final ZipFile zipFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        zipFile = new ZipFile(zipFileName);
    }

    //返回条目的输入流，条目不存在时返回null
    public InputStream getInputStream(String assetPath) throws IOException {
        // getEntry matches the stored entry name exactly, forward slashes included.
        ZipEntry entry = zipFile.getEntry(assetPath);
        if (entry == null) {
            return null;
        }
        return zipFile.getInputStream(entry);
    }
}
