/*
 * Loads PictureSelector's images with Glide through one shared instance handed out by
 * createGlideEngine. Folder and grid thumbnails are center-cropped into their views, and plain
 * loads go straight in. The preview load decodes a bitmap first, so that the image's shape can
 * pick between the normal view and the long-image view. Its optional callback shows a loading
 * state until the decode ends.
 */
package com.galrolor.wanourhy.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loading done with Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Preview load: an image much taller than wide goes to the long-image view when there is one,
     * any other to imageView.
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        // Loading shows before the request starts, and both onResourceReady and onLoadFailed hide
        // it, so a failed load also ends it.
        callback?.onShowLoading()
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onHideLoading()
                // Long means strictly taller than three widths: 1000×3500 is long because 3500 >
                // 3000, while 1000×3000 is not and goes to imageView.
                val long = resource.height > resource.width * LONG_RATIO
                if (long && longImageView != null) {
                    // Afterwards only one of the two views is visible, whichever received the
                    // bitmap.
                    imageView.visibility = View.GONE
                    longImageView.visibility = View.VISIBLE
                    longImageView.setImage(ImageSource.bitmap(resource))
                } else {
                    longImageView?.visibility = View.GONE
                    imageView.visibility = View.VISIBLE
                    imageView.setImageBitmap(resource)
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                callback?.onHideLoading()
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    companion object {
        private const val LONG_RATIO = 3
        /**
         * Built on first use; Kotlin's lazy is synchronized by default, so concurrent first calls
         * still get one object.
         */
        private val instance by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
