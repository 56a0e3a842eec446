/*
 * Posts an HTTP entity to the configured server on a fresh thread and hands the answer to a
 * JsonCallback on the main thread. onStart runs at once on the calling thread, and the worker
 * reads the body only for a 2xx status. The main-thread step then calls onFailure when no body was
 * read, or else onResponse, which sorts the JSON into success or error.
 */
package com.tordanix.msite.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tordanix.msite.AppConfig;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends requests to AppConfig.SERVER_URL and hands the answers to a JsonCallback on the main thread.
 */
public class RequestUtils {

    /**
     * POSTs entity to SERVER_URL/path off the UI thread; contentType is used only where the entity
     * has none of its own (a multipart entity's own one carries its boundary).
     */
    public static <T> void upload(Context context, final String path, final HttpEntity entity,
                                  final String contentType, final JsonCallback<T> callback) {
        // Runs before the thread starts, so a caller's loading dialog is up before any answer can
        // arrive.
        callback.onStart();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig.SERVER_URL + "/" + path).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", entity.getContentType() != null
                            ? entity.getContentType().getValue() : contentType);
                    OutputStream out = connection.getOutputStream();
                    entity.writeTo(out);
                    out.close();
                    // Integer division keeps only the status class: 201 gives 2 and the body is
                    // read, while 404 gives 4 and leaves body null, which ends in onFailure.
                    if (connection.getResponseCode() / 100 == 2) {
                        body = read(connection.getInputStream());
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A connection error also leaves body null, so each outcome reaches one of
                // onFailure or onResponse. The final copy lets the inner Runnable read it.
                final String answer = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            callback.onFailure();
                        } else {
                            callback.onResponse(answer);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // reads still comes out whole.
        return bytes.toString("UTF-8");
    }
}
