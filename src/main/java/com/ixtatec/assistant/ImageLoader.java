/*
 * Loads images from URLs into ImageViews with no cache. On the calling thread, which must be the
 * main thread because it touches the view, load sets the tag and the optional placeholder. It
 * downloads and decodes on the AsyncTask pool, then posts to the main looper to set either the
 * bitmap or errorRes. The view's tag is the state shared between successive loads into the same
 * view.
 */
package com.ixtatec.assistant;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载: downloads off the main thread and sets the bitmap on the main thread.
 */
public class ImageLoader {
    /**
     * Bound to the main looper, so posted results run on the UI thread whichever thread loaded the
     * class.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void load(Context context, String url, ImageView imageView) {
        load(context, url, imageView, 0, 0);
    }

    /**
     * The view is tagged with the url, so a list row rebound to another image meanwhile keeps the
     * newer one. An empty url or a failed download shows errorRes (0: none).
     */
    public static void load(Context context, final String url, final ImageView imageView, int placeholderRes, final int errorRes) {
        // Set before the download starts, so an earlier download for this view fails the url check
        // when its result arrives.
        imageView.setTag(url);
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
        if (TextUtils.isEmpty(url)) {
            showError(imageView, errorRes);
            return;
        }
        // THREAD_POOL_EXECUTOR runs downloads in parallel, so results can arrive out of order; the
        // tag check handles that.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a row is bound to url A, then to url B. If A finishes last, the
                        // tag is B and A's bitmap is dropped.
                        if (!url.equals(imageView.getTag())) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else {
                            showError(imageView, errorRes);
                        }
                    }
                });
            }
        });
    }

    private static void showError(ImageView imageView, int errorRes) {
        if (errorRes != 0) {
            imageView.setImageResource(errorRes);
        }
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connect and read, twice HttpClient's five.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, and that shows errorRes
                // just as a failed download does.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error("image load failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
