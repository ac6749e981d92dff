/*
 * Lets the user publish a comment made of text, up to 9 images, or both, and administrators can
 * also mark it as pinned. The publish button picks a path: if any images are selected, updatePic
 * uploads them first, and its success handler calls publish with the returned image URLs joined by
 * commas; with text only, publish is called with an empty URL string. Picked images come back
 * through onActivityResult into selectList. The grid adapter shows that list and also opens the
 * picker and the preview. A successful publish sets Consts.RESULT_CODE and closes the screen.
 */
package com.galrolor.wanourhy.ui.comment

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.galrolor.wanourhy.utils.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.io.File
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import okhttp3.MediaType
import okhttp3.RequestBody

class CommentPublishImgActivity : BaseActivity() {
    override fun initView() {
        setStatusBarColor(false)
        val titleBar =findViewById<CommonTitleBar>(R.id.titlebar)
        titleBar.leftImageButton.setOnClickListener { finish() }
        // Only admins (isAdmin == 1) see the pin checkbox; publish reads its checked state either
        // way.
        if(AppApplication.instance.isAdmin==1){
            findViewById<CheckBox>(R.id.cb_is_top).visibility=View.VISIBLE
        }

        findViewById<Button>(R.id.bt_publish).setOnClickListener {
            // The choice, case by case: text plus images means upload then publish; text alone
            // means publish(""); images alone means upload then publish with empty text; with
            // neither, only a toast is shown.
            if(findViewById<EditText>(R.id.et_comment).text.toString()!=""){//优先使用此条件下的代码
                if(selectList.size!=0){
                    updatePic()
                }else{
                    publish("")
                }
            }else if(selectList.size!=0){//在输入框里没有内容的前提下，选中了图片，使用此代码
                updatePic()
            }else{
                ToastUtils.showShort("请输入内容")
            }
        }
        // Four thumbnails per row.
        val manager = FullyGridLayoutManager(this@CommentPublishImgActivity, 4, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler).setLayoutManager(manager)
        adapter = GridUrlImageAdapter(this, true, true, object : GridUrlImageAdapter.OnAddPicClickListener{
            override fun onAddPicClick() {
                // Opens the image gallery with 1 to 9 picks per session, compressed at quality 80.
                // The result returns through onActivityResult with CHOOSE_REQUEST.
                PictureSelector.create(this@CommentPublishImgActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(9)
                    .minSelectNum(1)
                    .synOrAsy(true)
                    .compressQuality(80)
                    .isCompress(true)
                    .loadImageEngine(GlideEngine.createGlideEngine())
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        })
        adapter.setList(selectList)
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        adapter.setOnItemRemoveListener(object :GridUrlImageAdapter.OnItemRemoveListener{
            override fun onItemRemove(position: Int) {
            }
        })
        adapter.setOnItemClickListener(object : GridUrlImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // Only items whose MIME type is exactly image/jpeg open the full-screen preview;
                // taps on other types do nothing.
                if (selectList.size > 0) {

                    val media = selectList[position]
                    when (media.getMimeType()) {
                        "image/jpeg" -> PictureSelector.create(this@CommentPublishImgActivity).themeStyle(R.style.picture_default_style).openExternalPreview(
                            position, selectList
                        )
                    }
                }
            }

        })
    }

    override fun getContentView(): Int {
        return R.layout.activity_comment_publish
    }
    /**
     * The single source of selected images, shared by the grid, the upload and the preview;
     * onActivityResult caps it at 9.
     */
    private val selectList: ArrayList<LocalMedia> = ArrayList<LocalMedia>()
    lateinit var adapter: GridUrlImageAdapter
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes leave the selection unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST->{
                    val result: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    result.forEach{
                        // Appends to the existing selection and drops anything past 9 in total.
                        // For example, with 7 already chosen and 4 picked, 2 are added and the
                        // toast shows twice.
                        if (selectList.size < 9)
                            selectList.add(it)
                        else{
                            ToastUtils.showShort("只能最多选择9张图片")
                        }
                    }
                    // Hands the updated list back to the adapter and redraws the grid.
                    adapter.setList(selectList)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    //批量传输图片
    private fun updatePic() {
        showLoading(LOADING_BLOCK_ALL)
        val map = HashMap<String,RequestBody>()

        // Builds one part per image. The key closes the part name's quote and injects a filename,
        // so index 0 with file "a b.jpg" gives the key file[0]"; filename="a+b.jpg after
        // URL-encoding.
        selectList.forEachIndexed { index, localMedia ->
            val key = "file[$index]\"; filename=\"" + URLEncoder.encode(localMedia.fileName,"UTF-8")
            // Uploads the compressed copy at compressPath, not the original file.
            val requestBody=RequestBody.create(MediaType.parse("multipart/form-data"), File(localMedia.compressPath))
            map.put(key,requestBody)
        }

        RetrofitClient.instance.create(ApiService::class.java).multiupload(map).compose(
            RxUtils.bindToLifecycle(this)).compose(RxUtils.schedulersTransformer()).compose(RxUtils.exceptionTransformer())
            .subscribe(Consumer<Any> {
                // The cast assumes multiupload emits a PictureBean.
                val bean = it as PictureBean
                if(checkResponseWithToast(it)){
                    var imgUrl = ""
                    // Joins the returned URLs without a trailing comma, so ["x","y"] becomes "x,y"
                    // and a single URL stays as it is.
                    bean.data.forEachIndexed { index, datum ->
                        imgUrl+=datum.imgUrl+if(index==bean.data.size-1) "" else ","
                    }
                    // The comment is only published after the images upload successfully; a failed
                    // check stops here and nothing is posted.
                    publish(imgUrl)
                }
            }, Consumer {
                ToastUtils.showShort(it.message)
                hideLoading()
            }, Action {
                hideLoading()
            })
    }

    private fun publish(imgUrl:String) {
        showLoading(LOADING_BLOCK_ALL)
        // The server receives the pin flag as the string "1" or "0".
        val isTop = if(findViewById<CheckBox>(R.id.cb_is_top).isChecked){
            "1"
        }else{
            "0"
        }
        // Sends the current text, the joined image URLs (or an empty string), two null arguments
        // and the pin flag.
        RetrofitClient.instance.create(ApiService::class.java).submitMsg(findViewById<EditText>(R.id.et_comment).text.toString(),imgUrl,null,null,isTop).compose(
            RxUtils.bindToLifecycle(this)).compose(RxUtils.schedulersTransformer()).compose(RxUtils.exceptionTransformer())
            .subscribe(Consumer<Any> {
                val bean = it as BaseRequestBean
                if(checkResponseWithToast(bean)){
                    // Tells the calling screen a comment was posted; on a failed check the screen
                    // stays open so the user can retry.
                    setResult(Consts.RESULT_CODE)
                    finish()
                }
            }, Consumer {
                ToastUtils.showShort(it.message)
                hideLoading()
            }, Action {
                hideLoading()
            })
    }
}
