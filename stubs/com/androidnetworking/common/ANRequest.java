// Stand-in for com.androidnetworking.common.ANRequest and its DownloadBuilder (Fast Android
// Networking): a download of a URL into dirPath/fileName. The body is streamed with OkHttp into a
// temporary file that replaces the target on success; listeners are called on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Priority priority;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(DownloadBuilder builder) {
        this.url = builder.url;
        this.dirPath = builder.dirPath;
        this.fileName = builder.fileName;
        this.priority = builder.priority;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.downloadProgressListener = listener;
        return this;
    }

    public void startDownload(DownloadListener listener) {
        AndroidNetworking.executor().execute(new Job(priority, () -> run(listener)));
    }

    private void run(DownloadListener listener) {
        File dir = new File(dirPath);
        File target = new File(dir, fileName);
        File temp = new File(dir, fileName + ".download");
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = AndroidNetworking.client().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                deliverError(listener, new ANError(response.code(), "responseFromServerError", null));
                return;
            }
            ResponseBody body = response.body();
            long total = body != null ? body.contentLength() : -1;
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            long done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final long bytesDownloaded = done;
                    final DownloadProgressListener progress = downloadProgressListener;
                    if (progress != null) {
                        MAIN.post(() -> progress.onProgress(bytesDownloaded, total));
                    }
                }
            }
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("Cannot move the download to " + target);
            }
            MAIN.post(listener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            temp.delete();
            deliverError(listener, new ANError(0, "connectionError: " + e.getMessage(), e));
        }
    }

    private static void deliverError(DownloadListener listener, ANError error) {
        MAIN.post(() -> listener.onError(error));
    }

    /** Runs higher priorities first, and equal ones in the order they were started. */
    private static final class Job implements Runnable, Comparable<Job> {
        private final Priority priority;
        private final long sequence = SEQUENCE.incrementAndGet();
        private final Runnable work;

        Job(Priority priority, Runnable work) {
            this.priority = priority;
            this.work = work;
        }

        @Override
        public void run() {
            work.run();
        }

        @Override
        public int compareTo(Job other) {
            int byPriority = other.priority.compareTo(priority);
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }
    }

    /**
     * The tag and the cancelling threshold (the share of the download after which a cancel is
     * ignored) only matter to cancelling, which this stand-in does not offer.
     */
    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;
        private Priority priority = Priority.MEDIUM;
        private int percentageThresholdForCancelling;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public DownloadBuilder setPercentageThresholdForCancelling(int percentage) {
            this.percentageThresholdForCancelling = percentage;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
