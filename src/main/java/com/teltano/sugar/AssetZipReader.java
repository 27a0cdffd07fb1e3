/*
 * Reads one named file out of a zip archive in the app's assets and returns its bytes, or null
 * when no entry matches.
 */
package com.teltano.sugar;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetZipReader {
    public static byte[] readZipEntry(Context context, String assetZipName, String apkEntryName) throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = assetManager.open(assetZipName);
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry;
        try {
            // Entries are scanned in archive order, and the first exact, case-sensitive name match
            // wins.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.getName().equals(apkEntryName)) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so only the matched file is copied.
                    while ((bytesRead = zipInputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                    }
                    return byteArrayOutputStream.toByteArray();
                }
            }
            return null;
        } finally {
            zipInputStream.close();
            inputStream.close();
        }
    }
}
