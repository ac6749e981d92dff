/*
 * An image view that draws its image clipped to the largest circle centred in the view. The circle
 * is rebuilt whenever the size changes, and each draw applies it around the normal image drawing.
 */
package com.galrolor.wanourhy.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Round avatar: the image is drawn clipped to the largest circle that fits the view.
 */
class CircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clip = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        clip.reset()
        // The radius comes from the shorter side. For a 200×100 view the centre is (100, 50) and
        // the radius is 50, so the circle touches the top and bottom edges.
        clip.addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        // Saving first and restoring to that count afterwards keeps the clip from reaching
        // whatever the view draws after onDraw.
        val save = canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
