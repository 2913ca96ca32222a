/*
 * Keeps one process-wide Picasso instance that downloads images through the application's shared
 * OkHttp client.
 */
package com.b2w.droidwork.network;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

public class B2WPicasso {

    static Picasso picasso;

    public static Picasso with(Context context) {
        // The instance is built on the first call from the application context, so the Context
        // passed to later calls is not used.
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttpDownloader(B2WApplication.getHttpClient())).build();
        }

        // Debug builds turn logging on and indicators off on every call to with, not only when the
        // instance is created.
        if (B2WApplication.IS_DEBUG) {
            picasso.setIndicatorsEnabled(false);
            picasso.setLoggingEnabled(true);
        }

        return picasso;
    }
}
