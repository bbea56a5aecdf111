/*
 * Loads one picture per call. A pooled worker thread fetches the URL with a shared OkHttp client
 * and decodes the body into a Bitmap. The outcome is posted to the main looper as one listener
 * call: success with the bitmap, or failure with a message.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads pictures with OkHttp off the main thread and answers on the main thread.
 */
public class NewPictureLoader {
    private static final NewPictureLoader instance = new NewPictureLoader();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * A cached pool starts a thread per concurrent request and reuses idle threads.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface PictureBitmapListener {
        void onLoadSuccess(String url, Bitmap bitmap);

        void onLoadFail(String url, String errorMsg);
    }

    public static NewPictureLoader getInstance() {
        return instance;
    }

    public void getPictureBitmap(Context context, String url, PictureBitmapListener listener) {
        downPictureBitmap(context, url, listener);
    }

    public void downPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error;
                // try-with-resources closes the response on every path. An exception from building
                // the request, such as a URL OkHttp rejects, also lands in the catch.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful()) {
                        bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                        // decodeStream returns null for bytes that are not a picture, which
                        // becomes a failure with this message.
                        error = bitmap == null ? "picture can not be decoded" : null;
                    } else {
                        // For example, a 404 answer gives "http code 404".
                        error = "http code " + response.code();
                    }
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                // Copied to final locals so the main-thread runnable can capture them.
                final Bitmap result = bitmap;
                final String errorMsg = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onLoadSuccess(url, result);
                        } else {
                            listener.onLoadFail(url, errorMsg);
                        }
                    }
                });
            }
        });
    }
}
