/*
 * Utility object with independent UI and media helpers that share no state: opening the chat
 * screen that fits the user's role, checking for app updates through the Pgyer SDK, showing a
 * swipeable image preview, grabbing a video frame into an ImageView, saving a Bitmap as a JPEG
 * file, and asking the media scanner to index an image. Each helper needs a live Context or
 * Activity from the caller, and results reach the UI directly or come back as return values.
 */
package com.galrolor.wanourhy.utils

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.galrolor.wanourhy.base.AppApplication
import com.galrolor.wanourhy.ui.chat.ChatActivity
import com.galrolor.wanourhy.ui.chat.ChatAdminListActivity
import com.galrolor.wanourhy.utils.imagePreview.MyViewInfo
import com.pgyersdk.update.PgyUpdateManager
import com.pgyersdk.update.UpdateManagerListener
import com.pgyersdk.update.javabean.AppBean
import com.previewlibrary.GPreviewBuilder
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import me.goldze.mvvmhabit.utils.ToastUtils

object PublicMethod {
    /**
     * 在线聊天,拨打电话回调
     */
    fun tel(context: Context, phone: Int) {
        // Only an isAdmin value of exactly 1 opens the admin chat list; any other value falls
        // through to the single chat screen.
        if (AppApplication.instance.isAdmin == 1) {//管理员打开聊天列表
            ChatAdminListActivity().openActivity(context)
        } else {//普通用户直接打开聊天
            ChatActivity().openActivity(context)
        }
    }

    /**
     * 检查App版本
     */
    fun checkAppUpdate(context: Context) {
        // The callbacks fire after register is called below; only onUpdateAvailable reaches the
        // user, while failure and no-update are just logged.
        val listener = object : UpdateManagerListener {
            override fun onUpdateAvailable(appBean: AppBean) {
                // The dialog is built with the caller's context, so it must be one that can show a
                // dialog; the APK download starts only when the button is tapped.
                AlertDialog.Builder(context)
                    .setTitle("APP更新")
                    .setMessage(appBean.getReleaseNote())
                    .setNegativeButton("确定") { _, _ -> PgyUpdateManager.downLoadApk(appBean.getDownloadURL()) }
                    .show()
            }

            override fun checkUpdateFailed(e: java.lang.Exception?) {
                Log.i("-----appbean", e.toString())
            }

            override fun onNoUpdateAvailable() {
                Log.i("-----appbean", "onNoUpdateAvailable")
            }
        }
        PgyUpdateManager.register(listener)
    }

    /**
     * 打开图片预览界面
     * @param activity Activity
     * @param urls MutableList<String>
     * @param position Int
     */
    fun toOpenPreview(activity: Activity, urls: MutableList<String>,position:Int) {
        // Each URL becomes one preview item with an empty Rect as its bounds, so the item list
        // keeps the order of urls and position indexes into it.
        val datas = ArrayList<MyViewInfo>()
        val len = urls.size
        for (i in 0 until len) {
            val bounds = Rect()
            val info = MyViewInfo(urls[i])
            info.setBounds(bounds)
            datas.add(info)
        }
        // The preview opens at position with dot indicators, and dragging is turned off.
        GPreviewBuilder.from(activity)
            .setData(datas)
            .setCurrentIndex(position)
            .setSingleFling(false)
            .setDrag(false)
            .setType(GPreviewBuilder.IndicatorType.Dot)
            .start()//启动
    }

    /**
     * 获取本地视频缩略图
     * @param uri
     * @return
     */
    fun loadVideoScreenshot(
        context: Context,
        uri: String?,
        imageView: ImageView
    ): Bitmap? {
        var bitmap: Bitmap? = null
        val media = MediaMetadataRetriever()
        try {
            media.setDataSource(uri)
            // The duration comes back in milliseconds as a string, e.g. "65432" gives 65 whole
            // seconds, so the frame is requested at 65,000,000 microseconds.
            val duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            // 取视频时长处的帧图
            val seconds = duration!!.toInt() / 1000
            media.setDataSource(uri)
            // OPTION_CLOSEST_SYNC returns the key frame nearest the requested time rather than the
            // exact frame there.
            bitmap = media.getFrameAtTime(seconds * 1000L * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
            imageView.setImageBitmap(bitmap)
        } catch (ex: Exception) {
            // Any failure, including a missing duration, shows a toast and leaves bitmap null, so
            // callers must handle a null return.
            ToastUtils.showShort("视频转换失败,请选择其它视频")
        } finally {
            // The retriever is released in finally so it is freed on both the success and failure
            // paths.
            media.release()
        }
        return bitmap
    }
    /**
     * 将Bitmap转换成File
     */
    fun bitmapToFile(bitmap: Bitmap, saveFilePath: String): File? {
        val file = File(saveFilePath)
        try {
            // FileOutputStream overwrites an existing file, and use closes the stream even if
            // compress throws; quality 100 is the JPEG maximum.
            BufferedOutputStream(FileOutputStream(file)).use { bos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
            }
            return file
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 发广播刷新相册，让保存的图片在相册可以查到
     */
    private fun sendBroadcastToPic(context: Context, imageUri: Uri) {
        // Looks up the file-system path stored in the DATA column for the given content Uri.
        val cursor: Cursor? = context.contentResolver.query(
            imageUri, arrayOf(MediaStore.Images.ImageColumns.DATA),
            null, null, null
        )
        val path: String
        if (null == cursor) {
            // With no cursor the Uri's own path is used, which suits file Uris; a Uri with no path
            // throws.
            path = imageUri.path?:throw NullPointerException()
        } else {
            cursor.moveToFirst()

            //图片真实的路径
            path =
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA))

            //关闭cursor
            cursor.close()
        }
        // Passing null MIME types and a null callback lets the scanner infer the type and report
        // nothing back.
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)

    }
}
