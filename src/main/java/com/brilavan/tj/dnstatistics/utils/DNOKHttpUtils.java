/*
 * Sends upload bodies synchronously over one shared OkHttp client, labelled as gzip-encoded JSON.
 * Every outcome is reduced to a string: the status code when a response arrives, or the
 * exception's text on failure.
 */
package com.brilavan.tj.dnstatistics.utils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class DNOKHttpUtils {
    private static final DNOKHttpUtils instance = new DNOKHttpUtils();
    private final OkHttpClient client = new OkHttpClient();

    public static DNOKHttpUtils getInstance() {
        return instance;
    }

    /** Posts the gzip body; answers the HTTP status as text, or the error's text. */
    public String post(String url, byte[] body) {
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .header("Content-Encoding", "gzip")
                    .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")))
                    .build();
            // execute blocks until the server answers, so callers must stay off the main thread.
            // The response is closed by the try, and its body is never read.
            try (Response response = client.newCall(request).execute()) {
                return String.valueOf(response.code());
            }
        } catch (Exception e) {
            // Callers can tell the two outcomes apart only by content: for example "200" versus
            // text that starts with an exception's class name.
            return String.valueOf(e);
        }
    }
}
