/*
 * Shows a chat conversation that is polled from the server every two seconds, and lets the user
 * send text or a cropped photo. The view setup binds an adapter to the shared message list, shows
 * the blocking loader and starts a timer that calls fetch right away and then repeatedly. fetch
 * replaces the whole list and scrolls to the newest message. Sending text or a photo does not add
 * the message locally: after a successful post, fetch runs and pulls the new message back. A photo
 * is picked through the crop screen, whose result arrives in onActivityResult and goes to
 * sendPhoto, and the timer keeps polling until onDestroy cancels it.
 */
package com.galrolor.wanourhy.ui.chat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.custom.CircleImageView
import com.galrolor.wanourhy.custom.ImageDialog
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.galrolor.wanourhy.entity.ChatBeanResponse
import com.galrolor.wanourhy.entity.ChatBeanResponseData
import com.galrolor.wanourhy.utils.RetrofitClient
import com.theartofdev.edmodo.cropper.CropImage
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.io.File
import java.net.URI
import java.util.Timer
import java.util.TimerTask

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import okhttp3.MediaType
import okhttp3.RequestBody

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class ChatActivity : BaseActivity() {

    /**
     * Built in initView, so fetch must not touch it before initView has run.
     */
    private lateinit var mAdapter: BaseQuickAdapter<ChatBeanResponseData, BaseViewHolder>
    /**
     * The adapter holds this same list instance, so fetch clears and refills it in place instead
     * of assigning a new list.
     */
    private var listBeans: ArrayList<ChatBeanResponseData> = arrayListOf()
    /**
     * TimerTask bodies run on the timer's own thread, not the main thread, so fetch is started
     * from there.
     */
    private var timer: Timer = Timer()

    override fun initView() {

        findViewById<CommonTitleBar>(R.id.rl_title).leftImageButton.setOnClickListener {
            finish()
        }
        // A single row layout holds both a client bubble and a server bubble; convert shows one,
        // hides the other, and sets every field it shows, so a recycled row keeps nothing from its
        // previous message.
        mAdapter = object :
            BaseQuickAdapter<ChatBeanResponseData, BaseViewHolder>(R.layout.item_chat_send, listBeans) {
            override fun convert(helper: BaseViewHolder, item: ChatBeanResponseData) {
                // Messages with is_user equal to 1 are drawn on the client side, and any other
                // value is drawn on the server side.
                if (item.is_user == 1) {
                    helper.itemView.findViewById<LinearLayout>(R.id.ll_client).visibility =
                        View.VISIBLE
                    helper.itemView.findViewById<LinearLayout>(R.id.ll_server).visibility =
                        View.GONE

                    Glide.with(baseContext).load(item.content_json.avatar)
                        .apply(RequestOptions().error(getDrawable(R.drawable.avatar_def)))
                        .into(helper.itemView.findViewById<CircleImageView>(R.id.img_client))
                    // Type 1 means text; any other type is treated as an image URL in content,
                    // which covers the type "3" that sendPhoto sends.
                    if (item.type == 1) {
                        helper.itemView.findViewById<ImageView>(R.id.img_client_content).visibility =
                            View.GONE
                        helper.itemView.findViewById<TextView>(R.id.tv_client).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<TextView>(R.id.tv_client).text = item.content

                    } else {
                        helper.itemView.findViewById<ImageView>(R.id.img_client_content).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<TextView>(R.id.tv_client).visibility =
                            View.GONE
                        setImage(item.content,helper.itemView.findViewById<ImageView>(R.id.img_client_content))
                    }
                } else {
                    helper.itemView.findViewById<LinearLayout>(R.id.ll_server).visibility =
                        View.VISIBLE
                    helper.itemView.findViewById<LinearLayout>(R.id.ll_client).visibility =
                        View.GONE

                    Glide.with(baseContext).load(item.content_json.avatar)
                        .apply(RequestOptions().error(getDrawable(R.drawable.avatar_def)))
                        .into(helper.itemView.findViewById<CircleImageView>(R.id.img_server))
                    // The nickname is set only on server-side messages.
                    helper.itemView.findViewById<TextView>(R.id.tv_nike_name).text = item.content_json.nickname
                    if (item.type == 1) {
                        helper.itemView.findViewById<ImageView>(R.id.img_server_content).visibility = View.GONE
                        helper.itemView.findViewById<HtmlTextView>(R.id.tv_server).visibility = View.VISIBLE
                        // Server text is rendered as HTML, and images inside it are loaded over
                        // HTTP into the same view, while client text is set as plain text.
                        helper.itemView.findViewById<HtmlTextView>(R.id.tv_server).setHtml(
                            item.content, HtmlHttpImageGetter(
                                helper.itemView.findViewById<HtmlTextView>(R.id.tv_server)
                            )
                        )
                    } else {
                        helper.itemView.findViewById<ImageView>(R.id.img_server_content).visibility = View.VISIBLE
                        helper.itemView.findViewById<HtmlTextView>(R.id.tv_server).visibility = View.GONE
                        setImage(item.content,helper.itemView.findViewById<ImageView>(R.id.img_server_content))
                    }

                }
            }

        }
        val recycler: RecyclerView = findViewById(R.id.recycler)
        recycler.adapter = mAdapter
        val manager = LinearLayoutManager(this)
        // stackFromEnd keeps the newest messages against the bottom edge when the list is shorter
        // than the screen.
        manager.stackFromEnd = true
        manager.scrollToPositionWithOffset(mAdapter.itemCount - 1, Integer.MIN_VALUE)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = manager

        findViewById<ImageView>(R.id.img_send).setOnClickListener {
            // An empty input sends nothing; text that is only spaces is still sent.
            if (findViewById<EditText>(R.id.et_input).text.toString() != "") {
                send(findViewById<EditText>(R.id.et_input).text.toString(), 1)

            }
        }
        showLoading(LOADING_BLOCK_ALL)
        // A delay of 0 and a period of 2000 ms mean the first fetch runs at once and then every 2
        // seconds, which also hides the loader shown just before.
        timer.schedule(object : TimerTask() {
            override fun run() {
                fetch()
            }
        }, 0, 2000)
        findViewById<ImageView>(R.id.img_input).setOnClickListener {

            // Asks the crop screen for a 1000 by 1000 result with no padding around the crop
            // window; its result returns through onActivityResult.
            CropImage.activity()
                .setRequestedSize(1000, 1000)
                .setInitialCropWindowPaddingRatio(0f)
                .setMultiTouchEnabled(true)
                .start(this)
        }
    }

    /**
     * Loads content as a bitmap 300 px wide, keeping the original height, with 30 px rounded
     * corners, and falls back to def_photo on error; tapping the image opens it full size by URL.
     */
    private fun setImage(content: String, imageView: ImageView) {
        Glide.with(baseContext)
            .asBitmap()
            .load(content)
            .apply(
                RequestOptions
                    .bitmapTransform(RoundedCorners(30))
                    .override(300, Target.SIZE_ORIGINAL)
                    .error(getDrawable(R.drawable.def_photo))
            )
            .into(imageView)

        imageView.setOnClickListener {
            ImageDialog.openDialog(supportFragmentManager, content, ImageDialog.IMAGE_URL)
        }
    }

    /**
     * Each poll builds the Retrofit service again; RxUtils ties the request to the activity
     * lifecycle, moves threads and converts errors before subscribe.
     */
    fun fetch() {
        val apiService: ApiService =
            RetrofitClient.instance.create(ApiService::class.java)
        apiService.getIm()
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer()) //线程调度
            .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换, 这里可以换成自己的ExceptionHandle
            .subscribe(
                Consumer<Any> {
                    val response = it as ChatBeanResponse
                    // The list is only replaced when the server count differs from the shown
                    // count; a reply with the same count leaves the rows unchanged. For example,
                    // showing 5 messages and receiving 6 triggers a refresh and a scroll to
                    // position 5.
                    if (checkResponseWithToast(response) && response.data.size != listBeans.size) {
                        listBeans.clear()
                        listBeans.addAll(response.data)
                        mAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycler).scrollToPosition(mAdapter.itemCount - 1)
                    }
                }
                ,Consumer<Throwable> {
                    // Only ResponseThrowable errors show a toast, so a failed poll stays silent
                    // and the next tick tries again.
                    if(it is ResponseThrowable){
                        ToastUtils.showShort(it.message)
                    }
                    }
                    ,Action {
                        // hideLoading runs on completion, which also clears the loader shown by
                        // send or sendPhoto once the follow-up fetch completes.
                        hideLoading()
                    }
            )
    }

    /**
     * type is passed straight to imSend; the send button always passes 1 for text.
     */
    private fun send(string: String,type: Int){
        showLoading(LOADING_BLOCK_ALL)
        val apiService: ApiService =
            RetrofitClient.instance.create(ApiService::class.java)
        apiService.imSend(string,type)
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer()) //线程调度
            .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换, 这里可以换成自己的ExceptionHandle
            .subscribe(
                Consumer<Any> {
                    val bean = it as BaseRequestBean
                    if (checkResponseWithToast(bean)) {
                        // The loader is shown again because this request's completion hides it,
                        // while the fetch started here is still in flight.
                        showLoading(LOADING_BLOCK_ALL)
                        fetch()
                        // The input is cleared only after the server accepts the message, so
                        // failed text stays in the box.
                        findViewById<EditText>(R.id.et_input).setText("")

                    }
                }
                ,Consumer<Throwable> {
                    ToastUtils.showShort(it.message)
                }
                ,Action {
                    hideLoading()
                }
            )
    }

    /**
     * Uploads the file as a multipart map with two parts, type and photo.
     */
    private fun sendPhoto(content: File){
        showLoading(LOADING_BLOCK_ALL)
        val photo: MutableMap<String, RequestBody> = HashMap()
        // The type part carries "3", which the adapter draws as an image because it is not 1.
        photo["type"] = RequestBody.create(MediaType.parse("multipart/form-data"), "3")

        // the part name carries the file name for the multipart upload
        photo["photo\"; filename=\"" + content.name] = RequestBody.create(MediaType.parse("multipart/form-data"), content)

        val apiService: ApiService =
            RetrofitClient.instance.create(ApiService::class.java)
        apiService.imSendPhoto(photo)
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer()) //线程调度
            .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换, 这里可以换成自己的ExceptionHandle
            .subscribe(
                Consumer<Any> {
                    val bean = it as BaseRequestBean
                    if (checkResponseWithToast(bean)) {
                        showLoading(LOADING_BLOCK_ALL)
                        fetch()
                        // The text input is cleared here too, even though a photo upload does not
                        // read it.
                        findViewById<EditText>(R.id.et_input).setText("")

                    }
                }
                ,Consumer<Throwable> {
                    if(it is ResponseThrowable){
                        ToastUtils.showShort(it.message)
                    }
                }
                ,Action {
                    hideLoading()
                }
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                // The crop result is read for every result code, but a photo is sent only on
                // RESULT_OK.
                val result = CropImage.getActivityResult(data)
                if (resultCode == Activity.RESULT_OK) {
                    // The crop result URI is a file URI, and java.net.URI lets File open it as a
                    // local path.
                    sendPhoto(File(URI(result.uri.toString())))
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops future ticks, so polling does not outlive the activity.
        timer.cancel()
    }
    override fun getContentView(): Int {
        return R.layout.activity_chat
    }
}
