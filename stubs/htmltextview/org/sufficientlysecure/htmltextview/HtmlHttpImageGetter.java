// Stand-in for HtmlHttpImageGetter: an Html.ImageGetter that downloads each <img> over HTTP in the background and redraws its TextView once the image is in.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HtmlHttpImageGetter implements Html.ImageGetter {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final TextView container;

    public HtmlHttpImageGetter(TextView textView) {
        this.container = textView;
    }

    /** Returns an empty placeholder at once; it takes the image's size and pixels when the download ends. */
    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable placeholder = new UrlDrawable();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(source);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable image = new BitmapDrawable(container.getResources(), bitmap);
                        int width = image.getIntrinsicWidth();
                        int height = image.getIntrinsicHeight();
                        int available = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                        if (available > 0 && width > available) {
                            height = height * available / width;
                            width = available;
                        }
                        image.setBounds(0, 0, width, height);
                        placeholder.setBounds(0, 0, width, height);
                        placeholder.image = image;
                        // Setting the same text again lays it out anew with the placeholder's new size.
                        container.setText(container.getText());
                    }
                });
            }
        }, "HtmlHttpImageGetter").start();
        return placeholder;
    }

    private static Bitmap download(String source) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Draws the downloaded image once there is one, and nothing before. */
    private static final class UrlDrawable extends BitmapDrawable {
        Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
