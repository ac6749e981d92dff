/*
 * Bitmap helpers for circular bordered images, Glide loading into them, exact scaling, selective
 * rounded corners and EXIF rotation lookup. loadRoundImage passes each Glide-loaded bitmap through
 * createRoundImageWithBorder. The CORNER_ flags are bit masks that callers combine with or and
 * that toRoundCorner reads.
 */
package com.galrolor.wanourhy.utils

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.view.Gravity

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.BitmapImageViewTarget

import java.io.IOException

object ImageUtil {
    /**
     * Each corner is one bit, so they combine freely, e.g. CORNER_TOP_LEFT or CORNER_TOP_RIGHT is
     * 3.
     */
    const val CORNER_TOP_LEFT = 0x00000001
    const val CORNER_TOP_RIGHT = 0x00000002
    const val CORNER_BOTTOM_LEFT = 0x00000004
    const val CORNER_BOTTOM_RIGHT = 0x00000008
    const val CORNER_ALL =
        CORNER_TOP_LEFT or CORNER_TOP_RIGHT or CORNER_BOTTOM_LEFT or CORNER_BOTTOM_RIGHT

    /**
     * 带边框的圆形图片
     */
    fun createRoundImageWithBorder(
        bitmap: Bitmap?,
        res: Resources,
        borderWidth: Float = 20f,
        color: Int = Color.WHITE
    ): Drawable? {
        if (bitmap == null) return null
        // The canvas side is the shorter image side plus one border width. For 200x300 with border
        // 20 that gives 220x220, and the image is drawn at (10, -40), centring it and cropping the
        // long side.
        val shortSide = Math.min(bitmap.width, bitmap.height)
        val w = borderWidth.toInt() + shortSide
        val target = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(target)
        canvas.drawBitmap(
            bitmap,
            (shortSide + borderWidth - bitmap.width) / 2,
            (shortSide + borderWidth - bitmap.height) / 2,
            null
        )
        val paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = borderWidth
        paint.isAntiAlias = true  // 设置画笔抗锯齿
        paint.color = color
        // The stroke is centred on radius w/2, so only its inner half lies within the circle that
        // the circular drawable keeps.
        canvas.drawCircle(
            canvas.width.toFloat() / 2, canvas.width.toFloat() / 2, w.toFloat() / 2,
            paint
        )
        val roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(res, target)
        roundedBitmapDrawable.gravity = Gravity.CENTER
        roundedBitmapDrawable.isCircular = true
        return roundedBitmapDrawable
    }

    /**
     * Stretches src to exactly destWH, ignoring aspect ratio, and recycles src when a new bitmap
     * was made, so callers must not use src afterwards.
     */
    fun scaleImage(src: Bitmap?, destWH: Point): Bitmap? {
        if (src == null) return null
        val srcWidth = src.width
        val srcHeight = src.height
        val dstWidth = destWH.x
        val dstHeight = destWH.y
        val matrix = Matrix()
        matrix.postScale(
            dstWidth / srcWidth.toFloat(),
            dstHeight / srcHeight.toFloat()
        )
        val bitmap = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight, matrix, true)
        // createBitmap can hand back src itself when no new bitmap is needed, and recycling is
        // skipped then.
        if (bitmap != src && !src.isRecycled) {
            src.recycle()
        }
        return bitmap
    }

    /**
     * 界面设置圆角+圆圈
     */
    fun loadRoundImage(imageView: AppCompatImageView, url: String?, borderWidth: Float) {
        // 页面已销毁时不再加载
        if (imageView.context is Activity && (imageView.context as Activity).isDestroyed) {
            return
        }
        // Loads url as a Bitmap and shows the bordered circle instead of the raw bitmap; a null
        // resource gives a null drawable, clearing the view.
        Glide.with(imageView.context)
            .asBitmap()
            .load(url)
            .into(object : BitmapImageViewTarget(imageView) {
                override fun setResource(resource: Bitmap?) {
                    imageView.setImageDrawable(
                        ImageUtil.createRoundImageWithBorder(
                            resource,
                            imageView.context.resources,
                            borderWidth
                        )
                    )
                }
            })
    }

    /**
     * 把图片变成圆角
     *
     * @param bitmap  需要修改的图片
     * @param pixels  圆角的弧度
     * @param corners 角的数值
     * @return 圆角图片
     */
    fun toRoundCorner(bitmap: Bitmap, pixels: Int, corners: Int): Bitmap {
        // Draws an opaque rounded-rectangle mask, fills back the corners not requested, then
        // SRC_IN keeps bitmap pixels only where the mask is opaque.
        val output = Bitmap.createBitmap(
            bitmap.width, bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)
        val roundPx = pixels.toFloat()
        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint)
        // Under SRC_IN only the mask's alpha counts, so this colour does not appear in the output.
        paint.color = -0xbdbdbe
        // Xor with CORNER_ALL flips all four bits to get the corners left square. For corners = 3
        // (both top) this gives 12, so both bottom corners get filled squares of side pixels.
        val notRoundedCorners = corners xor CORNER_ALL
        if (notRoundedCorners and CORNER_TOP_LEFT != 0) {
            canvas.drawRect(0f, 0f, roundPx, roundPx, paint)
        }
        if (notRoundedCorners and CORNER_TOP_RIGHT != 0) {
            canvas.drawRect(rectF.right - roundPx, 0f, rectF.right, roundPx, paint)
        }
        if (notRoundedCorners and CORNER_BOTTOM_LEFT != 0) {
            canvas.drawRect(0f, rectF.bottom - roundPx, roundPx, rectF.bottom, paint)
        }
        if (notRoundedCorners and CORNER_BOTTOM_RIGHT != 0) {
            canvas.drawRect(
                rectF.right - roundPx, rectF.bottom - roundPx,
                rectF.right, rectF.bottom, paint
            )
        }
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. An unreadable file, a missing tag
     * or any other orientation value, mirrored ones included, returns 0.
     */
    fun getExifOrientation(filepath: String): Int {
        var degree = 0
        var exif: ExifInterface? = null
        try {
            exif = ExifInterface(filepath)
        } catch (ex: IOException) {
            return degree
        }

        if (exif != null) {
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION, -1
            )
            if (orientation != -1) {
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                }

            }
        }
        return degree
    }
}
