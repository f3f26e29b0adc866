/*
 * Downloads an image from a URL on a new background thread, then posts the result to the
 * ImageView's message queue so the view is updated on the UI thread.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.IOException;
import java.net.URL;

public class ImageUtils {
    public static void loadImageUrl(final ImageView view, String url) {
        final String path = url;

        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);

                    // The second argument is only the source name that Drawable.createFromStream
                    // takes; it is not the file that gets read.
                    final Drawable drawable = Drawable.createFromStream(
                            url.openStream(), "icon_head_yourself.jpg");

                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageDrawable(drawable);
                        }
                    });
                } catch (IOException e) {
                    // A malformed URL or a failed read is only printed, and the view keeps its
                    // current image.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
