/*
 * Maps image URLs to files in one cache directory and writes, deletes or clears those files.
 * getFile only builds a path, put encodes a bitmap into it, and remove and clear delete files. The
 * directory is chosen once in the constructor and reused by every call.
 */
package com.bravebex.basevr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCache {
    private File cacheDir;

    public FileCache(Context context) {
        //Find the dir to save cached images
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "TTImages_cache");
        } else cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) cacheDir.mkdirs();
    }

    public File getFile(String url) {
        //Images are identified by the hash code of their url
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);

    }

    public void put(String url, Bitmap bitmap) {
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(getFile(url).getAbsolutePath());
            // Always stored as JPEG at quality 100, whatever the source format. Failures are only
            // printed, and a partly written file is left in place.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable; in that case there
        // is nothing to delete.
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }

    public void remove(String url) {
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        if (f.exists() && f.isFile()) {
            f.delete();
        }
    }
}
