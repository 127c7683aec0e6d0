// Stand-in for com.androidnetworking.interfaces.DownloadProgressListener (Fast Android Networking).
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    /** totalBytes is -1 when the length is unknown. */
    void onProgress(long bytesDownloaded, long totalBytes);
}
