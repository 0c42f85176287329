package com.solretra.gogovisionsdk.network.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one HTTP request on a thread of its own and reports the answer to a callback on that
 * thread.
 */
public final class HttpClient2 {

    public interface ResponseCallback {
        /**
         * @param isSuccess      True for a 2xx answer
         * @param responseCode   The HTTP status, 0 when the server could not be reached
         * @param stringContent  The answer's body, or the error when there was no answer
         */
        void onResponse(Boolean isSuccess, Integer responseCode, String stringContent);
    }

    /**
     * @param data        The request body, sent as UTF-8; null sends none
     * @param contentType The body's content type; null leaves the default (form data)
     */
    public static void sendRequest(final URL url, final String data, final String method,
                                   final String contentType, final ResponseCallback callback) {
        new Thread() {
            @Override
            public void run() {
                int responseCode = 0;
                String content;
                try {
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(method);
                    if (contentType != null) {
                        connection.setRequestProperty("Content-Type", contentType);
                    }
                    if (data != null) {
                        connection.setDoOutput(true);
                        OutputStream out = connection.getOutputStream();
                        out.write(data.getBytes("UTF-8"));
                        out.close();
                    }
                    responseCode = connection.getResponseCode();
                    InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                    content = in != null ? readStream(in) : "";
                } catch (IOException e) {
                    content = e.toString();
                }
                callback.onResponse(responseCode >= 200 && responseCode < 300, responseCode, content);
            }
        }.start();
    }

    private static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int bytesRead;
        while ((bytesRead = in.read(b)) != -1) {
            bo.write(b, 0, bytesRead);
        }
        in.close();
        return bo.toString("UTF-8");
    }
}
