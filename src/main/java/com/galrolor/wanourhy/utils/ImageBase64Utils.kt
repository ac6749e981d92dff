/*
 * Converts between image files and Base64 text. bitmapToBase64 decodes a file into a Bitmap,
 * re-encodes it as quality-100 JPEG and returns Base64. base64ToBitmap reverses the Base64 step.
 * Neither method throws: failures are printed or swallowed and come back as an empty string or
 * null.
 */
package com.galrolor.wanourhy.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

/**
 * 把本地图片转换成base64
 */
object ImageBase64Utils {

    //  把本地图片转换成base64
    fun bitmapToBase64(path:String):String{
        var baos: ByteArrayOutputStream? = null
        var base64 = ""

        // Stays null when the file is missing or cannot be decoded, which skips encoding and
        // returns the empty string.
        var bitmapOrg: Bitmap? = null
        try {
            val bis = BufferedInputStream(FileInputStream(path))
            bitmapOrg = BitmapFactory.decodeStream(bis)
            bis.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (bitmapOrg != null) {
            try {
                baos = ByteArrayOutputStream()
                bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                baos.flush()
                baos.close()

                val bitmapBytes = baos.toByteArray()
                // NO_WRAP yields a single line with no line terminators.
                base64 = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP)
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                if (baos != null) {
                    try {
                        baos.flush()
                        baos.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        }
        return base64
    }


    // 根据base64 获取bitmap对象
    fun base64ToBitmap(base64Data:String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // DEFAULT decoding accepts input with or without line breaks, so output from
            // bitmapToBase64 decodes here; malformed Base64 or undecodable bytes leave the result
            // null.
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {

        }

        return bitmap
    }

}
