package com.galrolor.wanourhy.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.uuzuche.lib_zxing.activity.CodeUtils
import java.io.File
import unnamed.ToastUtil

class ShareUtil(private val context: Context) {

    /**
     * Makes a QR code of url, saves it under cache/share and offers it to the system share sheet.
     * The file goes out through the app's FileProvider (authority <package>.fileprovider).
     */
    fun systemQrCodeShare(activity: Activity, url: String) {
        val bitmap = CodeUtils.createImage(url, QR_SIZE, QR_SIZE, null)
        val dir = File(context.cacheDir, "share")
        dir.mkdirs()
        // A null bitmap and a failed write both end in the failure toast, and nothing is shared.
        val file = if (bitmap != null) PublicMethod.bitmapToFile(bitmap, File(dir, "qr_code.jpg").path) else null
        if (file == null) {
            ToastUtil.showToast(context, "二维码生成失败")
            return
        }
        // The authority must match the FileProvider in the manifest, and that provider's paths
        // must include cache/share, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }

    companion object {
        private const val QR_SIZE = 400
    }
}
