/*
 * Shows an admin-side chat with one user, whose id arrives as the USER_ID extra that open puts on
 * the intent. initView builds a list adapter over listBeans, wires the send and image buttons, and
 * starts a Timer that calls fetch at once and then every 2000 ms. fetch replaces listBeans from
 * the server when the message count differs and scrolls to the newest message. Text goes out
 * through send; cropped photos go through onActivityResult and then sendPhoto. A successful send
 * or upload calls fetch right away rather than waiting for the next tick, and onDestroy cancels
 * the timer.
 */
package com.galrolor.wanourhy.ui.chat

import android.content.Context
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
import com.trello.rxlifecycle2.LifecycleProvider
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import java.io.File
import java.net.URI
import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import okhttp3.MediaType
import okhttp3.RequestBody

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class ChatAdminActivity : BaseActivity() {
    /**
     * Assigned in initView before the timer is scheduled, so the first fetch already finds it
     * initialised.
     */
    private lateinit var mAdapter: BaseQuickAdapter<ChatBeanResponseData, BaseViewHolder>

    override fun getContentView(): Int {
        return R.layout.activity_chat
    }

    /**
     * The adapter was built over this same list object, and fetch changes it in place before
     * notifying; assigning a new list to the field would leave the adapter showing the old one.
     */
    private var listBeans: ArrayList<ChatBeanResponseData> = ArrayList()
    /**
     * One Timer per screen; its thread drives the polling, and onDestroy cancels it.
     */
    private var timer: Timer = Timer()

    override fun initView() {
        setStatusBarColor(false)
        val bar = findViewById<CommonTitleBar>(R.id.rl_title)
        bar.leftImageButton.setOnClickListener { finish() }
        mAdapter =
            object :
                BaseQuickAdapter<ChatBeanResponseData, BaseViewHolder>(
                    R.layout.item_chat_send,
                    listBeans
                ) {
                // An is_user of 2 shows the ll_client row, and any other value shows the ll_server
                // row with the nickname. Within each row, type 1 is text and any other type is an
                // image loaded from content. Each branch sets both visibilities because recycled
                // rows keep whatever the previous item left.
                override fun convert(helper: BaseViewHolder, item: ChatBeanResponseData) {
                    if (item.is_user == 2) {
                        helper.itemView.findViewById<LinearLayout>(R.id.ll_client).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<LinearLayout>(R.id.ll_server).visibility =
                            View.GONE


                        // The avatar path is appended to RetrofitClient.ip; if loading fails,
                        // avatar_def is shown.
                        Glide.with(baseContext)
                            .load(RetrofitClient.ip + item.content_json.avatar)
                            .apply(RequestOptions().error(getDrawable(R.drawable.avatar_def)))
                            .into(helper.itemView.findViewById<CircleImageView>(R.id.img_client))

                        if (item.type == 1) {
                            helper.itemView.findViewById<ImageView>(R.id.img_client_content).visibility =
                                View.GONE
                            helper.itemView.findViewById<TextView>(R.id.tv_client).visibility =
                                View.VISIBLE
                            // Client messages are set as plain text, while server messages below
                            // are rendered as HTML.
                            helper.itemView.findViewById<TextView>(R.id.tv_client).text =
                                item.content
                        } else {
                            helper.itemView.findViewById<ImageView>(R.id.img_client_content).visibility =
                                View.VISIBLE
                            helper.itemView.findViewById<TextView>(R.id.tv_client).visibility =
                                View.GONE
                            setImage(
                                item.content,
                                helper.itemView.findViewById<ImageView>(R.id.img_client_content)
                            )
                        }
                    } else {

                        helper.itemView.findViewById<LinearLayout>(R.id.ll_server).visibility =
                            View.VISIBLE
                        helper.itemView.findViewById<LinearLayout>(R.id.ll_client).visibility =
                            View.GONE

                        Glide.with(baseContext)
                            .load(RetrofitClient.ip + item.content_json.avatar)
                            .apply(RequestOptions().error(getDrawable(R.drawable.avatar_def)))
                            .into(helper.itemView.findViewById<CircleImageView>(R.id.img_server))

                        helper.itemView.findViewById<TextView>(R.id.tv_nike_name).text =
                            item.content_json.nickname

                        if (item.type == 1) {
                            helper.itemView.findViewById<ImageView>(R.id.img_server_content).visibility =
                                View.GONE
                            helper.itemView.findViewById<HtmlTextView>(R.id.tv_server).visibility =
                                View.VISIBLE
                            // HtmlHttpImageGetter loads images inside the HTML into this same
                            // view.
                            helper.itemView.findViewById<HtmlTextView>(R.id.tv_server).setHtml(
                                item.content,
                                HtmlHttpImageGetter(
                                    helper.itemView.findViewById<HtmlTextView>(
                                        R.id.tv_server
                                    )
                                )
                            )
                        } else {
                            helper.itemView.findViewById<ImageView>(R.id.img_server_content).visibility =
                                View.VISIBLE
                            helper.itemView.findViewById<HtmlTextView>(R.id.tv_server).visibility =
                                View.GONE
                            setImage(
                                item.content,
                                helper.itemView.findViewById<ImageView>(R.id.img_server_content)
                            )
                        }
                    }
                }
            }
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.adapter = mAdapter
        val manager = LinearLayoutManager(this)
        // Stacking from the end keeps the list anchored at the bottom, so the newest messages stay
        // in view.
        manager.setStackFromEnd(true)
        manager.scrollToPositionWithOffset(mAdapter.itemCount - 1, Int.MIN_VALUE)
        recycler.layoutManager = manager

        findViewById<ImageView>(R.id.img_send).setOnClickListener {
            // Only an exactly empty field is ignored; text made of spaces is still sent.
            if (findViewById<EditText>(R.id.et_input).text.toString() != "") {
                // Type 1 marks a text message, which matches the text branch in convert.
                send(findViewById<EditText>(R.id.et_input).text.toString(), 1)
            }
        }

        // The overlay stays up until a request's completion callback calls hideLoading, normally
        // the first fetch.
        showLoading(LOADING_BLOCK_ALL)
        // Poll the conversation every two seconds
        timer.schedule(object : TimerTask() {
            override fun run() {
                // A TimerTask runs on the Timer's own thread, not on the main thread.
                fetch()
            }
        }, 0, 2000)

        findViewById<ImageView>(R.id.img_input).setOnClickListener {
            // The crop result comes back through onActivityResult under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE, with a requested size of 1000 by 1000.
            CropImage.activity()
                .setRequestedSize(1000, 1000)
                .setInitialCropWindowPaddingRatio(0f)
                .setMultiTouchEnabled(true)
                .start(this)
        }
        // The result goes only to checkResponseWithToast; nothing on screen depends on it, though
        // its completion also hides the overlay.
        adminImStatus()
    }

    /**
     * Draws the image with corner radius 30, a width of 300 and the original height, and falls
     * back to def_photo on failure. Tapping the image opens the same URL in ImageDialog.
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
        imageView
            .setOnClickListener { ImageDialog.openDialog(supportFragmentManager, content, ImageDialog.IMAGE_URL) }
    }

    /**
     * Refreshes only on a size difference. With 5 items shown and 5 returned, nothing changes even
     * if a message differs. With 6 returned, the list is cleared, refilled, redrawn and scrolled
     * to index 5. Each completed poll calls hideLoading.
     */
    fun fetch() {
        val service = RetrofitClient.instance.create(
            ApiService::class.java
        )
        val userId = intent.getStringExtra(USER_ID)
        service.adminImText(userId)
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({
                val chatBeanResponse = it as ChatBeanResponse
                if (checkResponseWithToast(chatBeanResponse)) {
                    // Only refresh when the message count changed
                    if (chatBeanResponse.data.size != listBeans.size) {
                        listBeans.clear()
                        listBeans.addAll(
                            chatBeanResponse.data
                        )
                        mAdapter.notifyDataSetChanged()
                        findViewById<RecyclerView>(R.id.recycler).scrollToPosition(
                            mAdapter.itemCount - 1
                        )
                    }
                }
            }, {
                // Other error types are dropped without notice, and polling simply goes on with
                // the next tick.
                if (it is ResponseThrowable) {
                    ToastUtils.showShort(it.message)
                }

            }, {
                hideLoading()
            })
    }

    private fun adminImStatus() {
        val service = RetrofitClient.instance.create(
            ApiService::class.java
        )
        val userId = intent.getStringExtra(USER_ID)
        service.adminImStatus(userId)
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({
                checkResponseWithToast(it as BaseRequestBean)
            }, {
                if (it is ResponseThrowable) {
                    ToastUtils.showShort(it.message)
                }
            }, {
                hideLoading()
            })
    }

    /**
     * Every call shown passes type 1. On success, it shows the overlay again, refetches at once
     * and clears the input.
     */
    private fun send(content: String, type: Int) {
        showLoading(LOADING_BLOCK_ALL)
        val service = RetrofitClient.instance.create(
            ApiService::class.java
        )
        val userId = intent.getStringExtra(USER_ID)
        service.adminImSend(userId, content, type)
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({
                val baseRequestBean = it as BaseRequestBean
                if (checkResponseWithToast(baseRequestBean)) {
                    // Re-shown so that the overlay covers the refetch until fetch's completion
                    // hides it.
                    showLoading(LOADING_BLOCK_ALL)
                    fetch()
                    findViewById<EditText>(R.id.et_input).setText("")
                }

            }, {
                // Unlike fetch, this shows the message of any error, not only a ResponseThrowable.
                ToastUtils.showShort(it.message)

            }, {
                hideLoading()
            })
    }


    /**
     * Uploads the photo as a multipart map of three parts: type, user_id and the file itself.
     */
    private fun sendPhoto(content: File) {
        showLoading(LOADING_BLOCK_ALL)
        val map: MutableMap<String, RequestBody> = HashMap()
        // Type 3 is the photo type; convert draws any type other than 1 as an image.
        val typeBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), "3")
        map["type"] = typeBody
        val userIdBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), intent.getStringExtra(USER_ID))
        map["user_id"] = userIdBody
        val photoBody =
            RequestBody.create(MediaType.parse("multipart/form-data"), content)
        // The key carries the multipart file name for the photo part
        map["photo\"; filename=\"" + content.name] = photoBody
        val service =
            RetrofitClient.instance.create(ApiService::class.java)
        service.adminImSendPhoto(map)
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({
                val baseRequestBean = it as BaseRequestBean
                if (checkResponseWithToast(baseRequestBean)) {
                    showLoading(LOADING_BLOCK_ALL)
                    fetch()
                    findViewById<EditText>(R.id.et_input).setText("")
                }

            }, {
                if (it is ResponseThrowable) {
                    ToastUtils.showShort(it.message)
                }

            }, {
                hideLoading()
            })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and crop results that are not RESULT_OK, are ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                // Turns the Android Uri into a java.net.URI so that File can be built from it;
                // File(URI) accepts only file-scheme URIs and throws IllegalArgumentException for
                // any other.
                val uri = URI(result.uri.toString())
                val file = File(uri)
                sendPhoto(file)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any further ticks, so fetch is no longer called after the screen is gone.
        timer.cancel()
    }

    companion object {
        const val USER_ID: String = "user_id"

        /**
         * Puts the user id under USER_ID, which fetch, send, sendPhoto and adminImStatus all read
         * back from the intent.
         */
        fun open(context: Context, userId: String) {
            val intent = Intent(context, ChatAdminActivity::class.java)
            intent.putExtra(
                USER_ID,
                userId
            )
            context.startActivity(intent)
        }
    }

}
