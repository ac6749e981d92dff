package unnamed

import android.content.Context
import android.graphics.Bitmap
import com.galrolor.wanourhy.utils.PublicMethod
import java.io.File

class BitmapUtil private constructor(private val context: Context) {

    /**
     * Saves the bitmap as a JPEG in the app cache dir; null when writing fails.
     */
    fun bitmapToFile(bmp: Bitmap): File? {
        // A millisecond timestamp names the file, so two saves in the same millisecond use the
        // same file.
        val file = File(context.cacheDir, "IMG_" + System.currentTimeMillis() + ".jpg")
        return PublicMethod.bitmapToFile(bmp, file.path)
    }

    companion object {
        @JvmStatic
        fun getBitmapUtil(context: Context): BitmapUtil = BitmapUtil(context.applicationContext)
    }
}
