/*
 * Returns a bitmap for an http URL by checking an in-memory cache, then a file cache keyed by the
 * URL, then downloading into that file and decoding it. Decoding from a file takes two passes: one
 * reads only the dimensions, and the next decodes at a power-of-two sample size so very large
 * images are shrunk. clearCache and removeBitmap empty the caches or drop one URL's file.
 */
package com.bravebex.basevr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@Deprecated
public class ImageLoader {
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    //Images are downsampled until one side would drop below this size
    int maxDimension = 4096;

    public ImageLoader(Context context) {
        fileCache = new FileCache(context);
    }

    /**
     * Any exception is rethrown unchecked, so getBitmap's inner catch handles it.
     */
    private static void copyStream(InputStream is, OutputStream os) {
        try {
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void closeQuietly(InputStream s) {
        try {
            s.close();
        } catch (IOException e) {
        }
    }

    public Bitmap getBitmap(String url) {
        // Returns null at once for empty input, or for anything that does not both start with http
        // and contain ://.
        if (TextUtils.isEmpty(url) || !url.startsWith("http") || !url.contains("://")) return null;

        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }

        File f = fileCache.getFile(url);

        //from SD cache
        Bitmap b = decodeFile(f);
        // decodeFile returns null when the file does not exist yet, which sends the call on to the
        // download.
        if (b != null)
            return b;

        InputStream is = null;
        OutputStream out = null;
        //from web
        Bitmap bitmapFromUrl = null;
        try {

            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // An HTTP error status makes getInputStream throw, and the outer catch then turns that
            // into a null result.
            conn.setInstanceFollowRedirects(true);
            is = conn.getInputStream();
            try {
                out = new FileOutputStream(f);
                copyStream(is, out);
                bitmapFromUrl = decodeFile(f);
            } catch (Exception e) {
                e.printStackTrace();
                // If the file was opened, the partial download is deleted. If opening it failed,
                // the image is decoded straight from the untouched network stream, without
                // downsampling or saving.
                if (out != null) {
                    f.delete();
                } else {
                    bitmapFromUrl = BitmapFactory.decodeStream(is);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            // Running out of memory empties the memory cache; the result is still null.
            if (ex instanceof OutOfMemoryError)
                memoryCache.clear();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmapFromUrl;
    }

    //decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f) {
        try {
            int scale = 1;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(boundsStream, null, o);
            } finally {
                closeQuietly(boundsStream);
            }
            final int originalWidth = o.outWidth;
            final int originalHeight = o.outHeight;

            int newWidth = originalWidth;
            int newHeight = originalHeight;
            // Each pass halves both sides and doubles scale only while both halves still reach
            // maxDimension. A 10000 x 9000 image halves to 5000 x 4500, so scale becomes 2; the
            // next halving gives 2500 x 2250 and stops. An image under 8192 on either side keeps
            // scale 1, and an unreadable file with outWidth -1 halves to 0 and also stops at once.
            while (true) {
                newWidth = newWidth / 2;
                newHeight = newHeight / 2;

                if (newWidth < maxDimension || newHeight < maxDimension) {
                    break;
                }

                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            FileInputStream pixelStream = new FileInputStream(f);
            try {
                return BitmapFactory.decodeStream(pixelStream, null, o2);
            } finally {
                closeQuietly(pixelStream);
            }
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    public void clearCache(boolean deleteFiles) {
        memoryCache.clear();
        if (deleteFiles)
            fileCache.clear();
    }

    public void removeBitmap(String url) {
        // Only the file is deleted; a copy already in the memory cache stays there.
        if (!TextUtils.isEmpty(url))
            fileCache.remove(url);
    }
}
