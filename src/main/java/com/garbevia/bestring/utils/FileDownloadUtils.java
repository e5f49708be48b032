/*
 * Each download call starts a new thread that opens the URL, requires HTTP 200 and streams the
 * body into path while reporting percentages. The method returns at once, and separate calls share
 * no state. A status other than 200, or an IOException, ends the download with a single onError
 * call. onComplete is posted only after both streams have been closed, so the file is fully
 * written by then.
 */
package com.garbevia.bestring.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file over HTTP(S) on its own thread. onProgress and onError are called on that
 * thread; onComplete on the main thread, where the caller dismisses its dialogs and starts the
 * installer.
 */
public class FileDownloadUtils {
    private static final String TAG = FileDownloadUtils.class.getSimpleName();
    private static final int TIMEOUT_MS = 30000;

    public interface DownloadListener {
        void onProgress(int percent);

        void onComplete(String path);

        void onError(String error);
    }

    public void download(final String url, final String path, final DownloadListener listener) {
        new Thread(() -> {
            File file = new File(path);
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                // getResponseCode sends the request; any status but 200, even another 2xx, ends
                // the download before the file is opened, leaving path untouched.
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    listener.onError("HTTP " + status + " for " + url);
                    return;
                }
                // getContentLength returns -1 when the header is missing or the value does not fit
                // in an int.
                long total = connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Without a Content-Length the size is unknown and no progress is reported.
                        int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        // Only increases are reported, so for a 200000-byte body the first two
                        // reads report 4 and 8. With an unknown size, percent stays at -1, never
                        // exceeds lastPercent, and onProgress is never called.
                        if (percent > lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent);
                        }
                    }
                }
                // A new Handler on the main looper posts completion, and the download thread ends
                // without waiting for it.
                new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(path));
            } catch (IOException e) {
                Log.e(TAG, "Download of " + url + " failed", e);
                // Runs for any IOException, including one before the body is written, so a file
                // already at path is removed as well; the result of delete is not checked.
                file.delete();
                listener.onError(e.toString());
            } finally {
                if (connection != null) {
                    // Runs on every path, including the early return for a status other than 200.
                    connection.disconnect();
                }
            }
        }).start();
    }
}
