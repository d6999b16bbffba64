/*
 * Builds backend calls from stored preferences and runs them on a shared thread pool or on the
 * caller's thread. A Request reads the endpoint, appId and userId when it is built, so later
 * preference changes do not affect it. executeNow opens the connection, writes any body, and reads
 * the success or error stream. It then calls the listener once with 0, the HTTP status or -1.
 * download uses a Request only to compose its URL, then streams the file to disk.
 */
package com.quadavan.networking;

import android.content.Context;

import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.FileUtils;
import com.quadavan.utils.PreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends JSON requests to the engagement backend, off the main thread.
 */
public class NetworkClient {

    /**
     * A cached pool makes threads as needed and reuses idle ones, so requests do not queue behind
     * each other; listener callbacks run on these threads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private NetworkClient() {
    }

    /**
     * One call to the backend: the path is joined to a stored endpoint ("api" unless named), and
     * the stored appId and userId go along as headers.
     */
    public static class Request {
        final int requestCode;
        final String method;
        final String url;
        final String body;
        final String appId;
        final String userId;

        public Request(Context context, int requestCode, String method, String path, String body) {
            this(context, "api", requestCode, method, path, body);
        }

        public Request(Context context, String endpoint, int requestCode, String method, String path, String body) {
            PreferenceStore store = PreferenceStore.getInstance(context);
            this.requestCode = requestCode;
            this.method = method;
            // The path is appended as is; with no stored endpoint the URL is the bare path, which
            // new URL rejects in executeNow, so the listener gets -1.
            this.url = store.getString(endpoint, "") + path;
            this.body = body;
            // Both header values default to empty text when nothing is stored, and are sent that
            // way.
            this.appId = store.getString("appId", "");
            this.userId = store.getString("User_Id", "");
        }
    }

    public static void execute(final Request request, final ResponseListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                executeNow(request, listener);
            }
        });
    }

    /**
     * Runs the request on the calling thread, which must not be the main thread.
     */
    public static void executeNow(Request request, ResponseListener listener) {
        // Both are assigned on the success path and in the catch, so the listener call after the
        // try always has values.
        int responseCode;
        String data;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("appId", request.appId);
            connection.setRequestProperty("userId", request.userId);
            // A null body, as for GET, opens no output stream at all.
            if (request.body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = connection.getResponseCode();
            // Any 2xx counts as success: 201 gives responseCode 0 with the body, 404 gives 404
            // with the error stream's text.
            boolean ok = status >= 200 && status < 300;
            InputStream answer = ok ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream returns null when the server sent no error body, which is reported as
            // empty text.
            data = answer == null ? "" : FileUtils.readText(answer);
            responseCode = ok ? 0 : status;
            connection.disconnect();
        } catch (IOException | RuntimeException e) {
            BKUtilLogger.showErrorLog("bk", "Request failed: " + request.url, e);
            // -1 marks failures that produced no HTTP status, such as a timeout or a malformed
            // URL.
            responseCode = -1;
            data = "Unable to reach the server: " + e.getMessage();
        }
        // The listener is called once, after the try and outside it, on whatever thread ran
        // executeNow.
        listener.onResponse(request.requestCode, request.url, responseCode, data, request.method);
    }

    /**
     * Fetches the backend's file into target, on the calling thread; false when it failed.
     */
    public static boolean download(Context context, String fileName, java.io.File target) {
        try {
            // Uri.encode keeps the file name in a single path segment, so a "/" in the name cannot
            // reach another path.
            HttpURLConnection connection = (HttpURLConnection) new URL(new Request(context, 0, "GET",
                    "/v1/files/" + android.net.Uri.encode(fileName), null).url).openConnection();
            // Any status other than 200, including other 2xx codes, returns false before the
            // target is created or touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            target.getParentFile().mkdirs();
            // The resources close both streams even when a read or write throws; the IOException
            // then reaches the catch below and yields false.
            try (InputStream in = connection.getInputStream(); OutputStream out = new java.io.FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return true;
        } catch (IOException e) {
            BKUtilLogger.showErrorLog("bk", "File not fetched: " + fileName, e);
            return false;
        }
    }
}
