// Stand-in for com.androidnetworking.AndroidNetworking (Fast Android Networking): the entry point.
// Downloads are real, made with OkHttp on a priority-ordered pool of background threads.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class AndroidNetworking {
    private static final int THREADS = 3;

    private static OkHttpClient client;
    private static ThreadPoolExecutor executor;

    private AndroidNetworking() {
    }

    public static synchronized void initialize(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        if (executor == null) {
            executor = new ThreadPoolExecutor(THREADS, THREADS, 60, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
        }
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /** The shared client and pool; initialize(Context) is done on first use if the app has not. */
    public static synchronized OkHttpClient client() {
        initialize(null);
        return client;
    }

    public static synchronized ThreadPoolExecutor executor() {
        initialize(null);
        return executor;
    }
}
