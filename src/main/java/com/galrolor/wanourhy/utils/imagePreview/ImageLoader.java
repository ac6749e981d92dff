/*
 * Lets the preview library load its images with Glide, tied to the fragment that shows them. Each
 * display call attaches a Listener that forwards the outcome to the library's MySimpleTarget,
 * while Glide itself still puts the image into imageView. onStop and clearMemory pass the
 * library's lifecycle and memory calls on to Glide.
 */
package com.galrolor.wanourhy.utils.imagePreview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

/**
 * Loads the preview screen's images with Glide and reports the outcome to the preview page.
 */
public class ImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(Fragment context, String path, ImageView imageView, MySimpleTarget simpleTarget) {
        Glide.with(context).load(path).listener(new Listener<Drawable>(simpleTarget)).into(imageView);
    }

    @Override
    public void displayGifImage(Fragment context, String path, ImageView imageView, MySimpleTarget simpleTarget) {
        // asGif decodes the file as an animated GifDrawable, which is why this listener is typed
        // for GifDrawable rather than Drawable.
        Glide.with(context).asGif().load(path).listener(new Listener<GifDrawable>(simpleTarget)).into(imageView);
    }

    @Override
    public void onStop(Fragment context) {
        Glide.with(context).onStop();
    }

    @Override
    public void clearMemory(Context c) {
        // Glide only allows clearMemory on the main thread.
        Glide.get(c).clearMemory();
    }

    private static class Listener<T> implements RequestListener<T> {
        private final MySimpleTarget target;

        Listener(MySimpleTarget target) {
            this.target = target;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> t, boolean isFirstResource) {
            target.onLoadFailed(null);
            // Returning false leaves the failure to Glide's normal handling of the target, so the
            // listener only observes.
            return false;
        }

        @Override
        public boolean onResourceReady(T resource, Object model, Target<T> t, DataSource dataSource, boolean isFirstResource) {
            target.onResourceReady();
            return false;
        }
    }
}
