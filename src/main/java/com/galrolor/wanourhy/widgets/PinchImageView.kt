package com.galrolor.wanourhy.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Image view that zooms with two fingers (1x to 4x of the fitted size) and pans while zoomed.
 * It shows the image with its own scale type until the first pinch, then switches to a matrix.
 */
class PinchImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Kept so the view can return to its fitted look once the zoom drops back to 1x.
     */
    private var fitScaleType = scaleType
    /**
     * Relative to the fitted matrix captured at the first pinch, and kept between 1 and MAX_ZOOM.
     */
    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            if (scaleType != ScaleType.MATRIX) {
                // Start from the matrix the fitted scale type produced, so the image does not jump.
                val start = Matrix(imageMatrix)
                // Read again each time a pinch starts from the fitted state, so a scale type set
                // after construction is kept.
                fitScaleType = scaleType
                scaleType = ScaleType.MATRIX
                imageMatrix = start
                zoom = 1f
            }
            return true
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Example: zoom 3.5 and scaleFactor 1.5 clamp to 4, so the matrix is scaled by 4/3.5,
            // about 1.14, and zoom ends at exactly 4.
            val target = (zoom * detector.scaleFactor).coerceIn(1f, MAX_ZOOM)
            val factor = target / zoom
            zoom = target
            // A copy, because ImageView's own matrix should not be changed in place; it only takes
            // effect when set again.
            val m = Matrix(imageMatrix)
            m.postScale(factor, factor, detector.focusX, detector.focusY)
            applyMatrix(m)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            // At 1x the matrix is dropped and the fitted scale type lays the image out again.
            if (zoom <= 1f) scaleType = fitScaleType
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Pans only while zoomed in; at 1x the scroll is not consumed.
            if (scaleType != ScaleType.MATRIX || zoom <= 1f) return false
            val m = Matrix(imageMatrix)
            // GestureDetector gives distance as previous minus current, so it is negated to move
            // the image with the finger.
            m.postTranslate(-distanceX, -distanceY)
            applyMatrix(m)
            return true
        }
    })

    /**
     * Sets m after shifting it so the image covers the view where it is larger than the view, and
     * stays centred where it is smaller.
     */
    private fun applyMatrix(m: Matrix) {
        // With no drawable the matrix is not applied at all.
        val d = drawable ?: return
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        m.mapRect(rect)
        val dx = when {
            // Example: view 1080 wide, image mapped 800 wide with left at 100: dx = 140 - 100 =
            // 40, which centres it.
            rect.width() <= width -> (width - rect.width()) / 2f - rect.left
            // Wider than the view: closes a gap at the left edge, else at the right edge.
            rect.left > 0 -> -rect.left
            rect.right < width -> width - rect.right
            else -> 0f
        }
        val dy = when {
            rect.height() <= height -> (height - rect.height()) / 2f - rect.top
            rect.top > 0 -> -rect.top
            rect.bottom < height -> height - rect.bottom
            else -> 0f
        }
        m.postTranslate(dx, dy)
        imageMatrix = m
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Scrolls are not fed in during a pinch, so two fingers do not pan as well.
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        // Always consumes the touch, so the rest of the gesture keeps arriving here.
        return true
    }

    companion object {
        private const val MAX_ZOOM = 4f
    }
}
