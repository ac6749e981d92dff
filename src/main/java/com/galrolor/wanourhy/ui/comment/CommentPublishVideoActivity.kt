/*
 * Lets the user post a comment made of text, one video with a cover taken from a frame of it, or
 * both. Picking a video through the gallery selector ends in onActivityResult, which stores the
 * chosen media and writes a cover file. The publish button then does one of two things: it posts
 * the text alone, or it uploads video and cover together and, once two URLs come back, hands them
 * to publish. The video and videoCoverFile fields are the state shared between those steps, so a
 * pick must happen before an upload can start.
 */
package com.galrolor.wanourhy.ui.comment

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.AppApplication
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.config.Consts
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.galrolor.wanourhy.entity.PictureBean
import com.galrolor.wanourhy.utils.GlideEngine
import com.galrolor.wanourhy.utils.PublicMethod
import com.galrolor.wanourhy.utils.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import java.io.File
import java.net.URLEncoder

import okhttp3.MediaType
import okhttp3.RequestBody

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import unnamed.BitmapUtil

class CommentPublishVideoActivity : BaseActivity() {

    /**
     * Set only from the selector result; while it is null the post is treated as text-only.
     */
    private var video:LocalMedia? = null
    /**
     * Cover image written from a frame of the chosen video; it is reset on every new pick and
     * stays null when no frame could be taken.
     */
    private var videoCoverFile:File? = null

    override fun initView() {
        setStatusBarColor(false)
        val titlebar = findViewById<CommonTitleBar>(R.id.titlebar)
        titlebar.leftImageButton.setOnClickListener {
            finish()
        }

        // Only admins (isAdmin == 1) see the pin-to-top box, whose checked state becomes the istop
        // flag sent by publish.
        if(AppApplication.instance.isAdmin == 1){
            findViewById<CheckBox>(R.id.cb_is_top).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.bt_publish).setOnClickListener {
            // Text only: publish directly; with a video: upload video and cover first
            if ( findViewById<EditText>(R.id.et_comment).text.toString() != "" && video == null){
                publish("","")
            }else {
                // Reached when a video is chosen or the text is empty; the upload needs a cover
                // file, so empty text with no video, or a video whose frame could not be taken,
                // only shows a toast.
                if (videoCoverFile != null) {
                    updatePic()
                } else {
                    ToastUtils.showShort("请输入内容")
                }
            }
        }

        findViewById<ImageView>(R.id.img_add).setOnClickListener {
            val selector = PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
            // Non-admins are capped at 30 seconds both when recording and when choosing a video;
            // admins get the selector's own limits.
            if(AppApplication.instance.isAdmin!=1){
                selector.recordVideoSecond(30).videoMaxSecond(30)
            }
            // Exactly one video may be chosen, which onActivityResult relies on when it reads
            // result[0].
            selector.maxSelectNum(1)
                .minSelectNum(1)
                .isPreviewVideo(true)
                .videoQuality(1)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(PictureConfig.CHOOSE_REQUEST)
        }


    }

    private fun updatePic() {

        showLoading(LOADING_BLOCK_ALL)
        // Names are URL-encoded so that quotes or spaces in them cannot break the part header they
        // are spliced into below.
        val encodedVideoName = URLEncoder.encode(video?.fileName, "UTF-8")
        val encodedCoverName = URLEncoder.encode(videoCoverFile!!.name, "UTF-8")
        val imgs: MutableMap<String, RequestBody> = java.util.HashMap()
        val mediaType = MediaType.parse("multipart/form-data")
        val videoBody = RequestBody.create(mediaType,  File(video?.realPath))
        // The map key carries the filename: used as a part name it closes the name quote and adds
        // a filename attribute, giving a header such as name="file[0]"; filename="clip.mp4".
        imgs["file[0]\"; filename=\"$encodedVideoName"] = videoBody
        val coverBody = RequestBody.create(mediaType,  videoCoverFile)
        // The cover goes second, and the reply is read in this same order.
        imgs["file[1]\"; filename=\"$encodedCoverName"] = coverBody

        RetrofitClient.instance
            .create(ApiService::class.java)
            .multiupload(imgs)
            .compose(RxUtils.bindToLifecycle(this@CommentPublishVideoActivity))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({
                val pictureBean = it as PictureBean
                if(checkResponseWithToast(it)) {

                    // Only a reply with exactly two entries leads to publish, index 0 as the video
                    // URL and 1 as the cover; any other count ends without a message, and the
                    // completion callback just hides the loading view.
                    if(pictureBean.data.size == 2){
                        val videoUrl = pictureBean.data[0].imgUrl
                        val coverUrl = pictureBean.data[1].imgUrl
                        publish(videoUrl, coverUrl)
                    }
                }
            },{
                // The loading view is hidden here as well because after an error the completion
                // callback does not run.
                ToastUtils.showShort(it.message)
                hideLoading()
            },{
                hideLoading()
            })
    }


    private fun publish(videoUrl: String, coverUrl:String) {

        val istop = if (findViewById<CheckBox>(R.id.cb_is_top).isChecked) "1" else "0"

        showLoading(LOADING_BLOCK_ALL)
        // For a text-only post both URLs are empty strings.
        RetrofitClient.instance
            .create(ApiService::class.java)
            .submitMsg(
                findViewById<EditText>(R.id.et_comment).text.toString(),
                null,
                videoUrl,
                coverUrl,
                istop
            )
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                {
                    val baseRequestBean = it as BaseRequestBean
                    if (checkResponseWithToast(baseRequestBean)) {
                        // Hands Consts.RESULT_CODE back to the opening screen; when the response
                        // check fails the screen stays open with the toast shown.
                        setResult(Consts.RESULT_CODE)
                        finish()
                    }

                }, {
                    ToastUtils.showShort(it.message)
                    hideLoading()

                }, {
                    hideLoading()
                }
            )

    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            PictureConfig.CHOOSE_REQUEST -> {
                if(resultCode == RESULT_OK) {
                    val result = PictureSelector.obtainMultipleResult(data)

                // The selector was limited to one item, so the first entry is the chosen video.
                video = result[0]

                // The video path and the add image view are passed in; the bitmap returned, if
                // any, is written to a file below and becomes the upload cover.
                val bitmap = PublicMethod.loadVideoScreenshot(
                    this,
                    video?.realPath,
                    findViewById<ImageView>(R.id.img_add)
                )
                // With no frame there is no cover, so an earlier pick's cover is not reused.
                videoCoverFile = null
                if(bitmap!=null) {
                    videoCoverFile =
                        BitmapUtil.getBitmapUtil(this@CommentPublishVideoActivity).bitmapToFile(bitmap)
                }
                }

            }
        }

    }

    override fun getContentView() = R.layout.activity_comment_publish_video

}
