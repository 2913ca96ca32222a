/*
 * Builds a notification with a picture loaded from the image URL in the message data. build()
 * schedules a Picasso load on the main thread and returns at once with a notification that has no
 * picture. When the bitmap arrives, the builder gets a big picture style, a large icon, text and
 * title, and the registered callback is told so the caller can post it. The callback must be added
 * before build() for the loaded image to be reported.
 */
package com.b2w.droidwork.push.notification;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.b2w.droidwork.network.B2WPicasso;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ImageNotification extends BaseNotification {

    /**
     * Holds a single callback; a later addImageCallback replaces the earlier one.
     */
    private ImageNotificationCallback mImageNotificationCallback;

    // Picasso holds targets weakly, so each target waiting for its image is kept here until the
    // load ends.
    private static final Set<Target> sLoadingTargets = new HashSet<>();

    public ImageNotification(NotificationCompat.Builder builder, Map<String, String> data) {
        super(builder, data);

    }

    public void addImageCallback(ImageNotificationCallback callback) {
        mImageNotificationCallback = callback;
    }

    @Override
    public Notification build() {
        // Picasso's into() must be called on the main thread, and FCM delivers messages on a
        // background thread, so the load is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                B2WPicasso.with(mBuilder.mContext)
                        .load(mData.get("image"))
                        .into(new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // Removing the target here lets it be collected once its image is
                                // in the builder.
                                sLoadingTargets.remove(this);
                                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                                        .setSummaryText(mData.get("message"))
                                        .setBigContentTitle(getTitle(mData.get("title"))));

                                mBuilder.setLargeIcon(bitmap)
                                        .setContentText(mData.get("message"))
                                        .setContentTitle(getTitle(mData.get("title")));

                                // Without a callback, the loaded image only updates the builder
                                // and nothing is posted.
                                if (mImageNotificationCallback != null) {
                                    mImageNotificationCallback.onImageLoaded();
                                }
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // On failure the callback is not invoked, so the caller posts
                                // nothing for this message.
                                sLoadingTargets.remove(this);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                                // Called before the image is requested.
                                sLoadingTargets.add(this);
                            }
                        });
            }
        });

        // Built before the load finishes, so this Notification has none of the picture, text or
        // title set by this class.
        return mBuilder.build();
    }

    public interface ImageNotificationCallback {
        void onImageLoaded();
    }
}
