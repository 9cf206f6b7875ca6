// Stand-in for MultiThreadDownload (no registry serves it): real HTTP GET downloads on workers.
package com.aspsine.multithreaddownload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a request's URL into its folder and file name on a worker thread, with the listener's
 * events posted to the main thread: onStarted(), onConnecting(), onConnected(), onProgress()
 * (each time the percent changes), then onCompleted() or onFailed(). cancelAll() cancels every
 * running download (onDownloadCanceled(), partial file deleted). A tag already downloading is not started again.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Task> running = new ConcurrentHashMap<>();

    private DownloadManager() {
    }

    /** The manager. */
    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /** Starts downloading the request under the given tag. */
    public void download(DownloadRequest request, String tag, CallBack listener) {
        Task task = new Task(request, tag, listener);
        if (running.putIfAbsent(tag, task) != null) {
            return;
        }
        post(listener::onStarted);
        executor.execute(task::run);
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    /** Stops every running download. */
    public void cancelAll() {
        for (Task task : running.values()) {
            task.cancelled = true;
            HttpURLConnection connection = task.connection;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private class Task {
        final DownloadRequest request;
        final String tag;
        final CallBack listener;
        volatile boolean cancelled;
        volatile HttpURLConnection connection;

        Task(DownloadRequest request, String tag, CallBack listener) {
            this.request = request;
            this.tag = tag;
            this.listener = listener;
        }

        void run() {
            File file = new File(request.folder, request.name);
            try {
                post(listener::onConnecting);
                connection = (HttpURLConnection) new URL(request.url).openConnection();
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new DownloadException(code, "HTTP " + code + " for " + request.url, null);
                }
                long total = connection.getContentLengthLong();
                // Range support is only reported through onConnected. This stub always fetches the
                // whole body with one GET on one worker thread, while MultiThreadDownload splits a
                // range-capable download across several threads.
                boolean ranges = "bytes".equals(connection.getHeaderField("Accept-Ranges"));
                post(() -> listener.onConnected(total, ranges));
                copy(connection.getInputStream(), file, total);
                boolean stopped = cancelled;
                finish(file, !stopped, stopped ? listener::onDownloadCanceled : listener::onCompleted);
            } catch (DownloadException error) {
                finish(file, false, () -> listener.onFailed(error));
            } catch (IOException error) {
                DownloadException failure = new DownloadException(-1, String.valueOf(error.getMessage()), error);
                finish(file, false, cancelled ? listener::onDownloadCanceled : () -> listener.onFailed(failure));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private void copy(InputStream in, File file, long total) throws IOException {
            try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long finished = 0;
                int lastPercent = -1;
                int read;
                while (!cancelled && (read = input.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    finished += read;
                    int percent = total > 0 ? (int) (finished * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        long done = finished;
                        post(() -> listener.onProgress(done, total, percent));
                    }
                }
            }
        }

        /** Removes the task; a cancelled or failed download leaves no file behind. */
        private void finish(File file, boolean keep, Runnable event) {
            running.remove(tag);
            if (!keep) {
                file.delete();
            }
            post(event);
        }
    }
}
