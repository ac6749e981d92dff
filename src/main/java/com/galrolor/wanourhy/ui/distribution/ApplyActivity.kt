/*
 * Collects a distributor application and uploads it as multipart parts. The text fields are read
 * when the user submits. The category comes back from the BrandView dialog, and each of the three
 * photo views starts a crop whose result is kept under that view's key. Submission checks that
 * everything is filled in, builds the parts and shows a blocking loader until the request ends or
 * fails.
 */
package com.galrolor.wanourhy.ui.distribution

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.custom.BrandView
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.utils.RetrofitClient
import com.theartofdev.edmodo.cropper.CropImage
import com.trello.rxlifecycle2.LifecycleProvider
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import me.goldze.mvvmhabit.utils.RxUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import unnamed.ToastUtil
import java.io.File

/**
 * Distributor application: name, phone, address, a category picked in BrandView and the photos
 * of the ID card's two sides and the business licence, sent to user/apply.
 */
class ApplyActivity : BaseActivity() {
    /**
     * Part name to image view. The keys name the uploaded photos, and the map's size is the number
     * of photos needed.
     */
    private val photoIds = mapOf("cart_up" to R.id.img_cart_up, "cart_down" to R.id.img_cart_down, "cart_yyzz" to R.id.img_cart_yyzz)
    /**
     * Holds at most one file per key: choosing a photo again replaces the earlier file.
     */
    private val photos = HashMap<String, File>()
    /**
     * Key of the photo view whose crop is in progress. It is set before the crop starts so
     * onActivityResult knows where the result belongs.
     */
    private var picking = ""
    /**
     * -1 means no category has been chosen yet, and submit refuses to send.
     */
    private var categoryId = -1

    override fun getContentView(): Int = R.layout.activity_apply

    override fun initView() {
        findViewById<CommonTitleBar>(R.id.titlebar).leftImageButton.setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_category).setOnClickListener {
            // The dialog reports the chosen id and name; the id is kept for upload and the name is
            // shown in place of the prompt.
            BrandView.openDialog(supportFragmentManager) { id, name ->
                categoryId = id
                findViewById<TextView>(R.id.tv_category).text = name
            }
        }
        // Each photo view starts a crop for its own key; key and view come from the same photoIds
        // entry.
        photoIds.forEach { (key, id) ->
            findViewById<ImageView>(id).setOnClickListener {
                picking = key
                CropImage.activity().start(this)
            }
        }
        findViewById<TextView>(R.id.bt_submit).setOnClickListener { submit() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled crops and other request codes are ignored, so the previous photo for the key
        // stays.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The cropped image's URI path is turned into a File that is uploaded as is.
            val file = File(CropImage.getActivityResult(data).uri.path!!)
            photos[picking] = file
            // The photo view for the same key shows the new file.
            Glide.with(this).load(file).into(findViewById(photoIds.getValue(picking)))
        }
    }

    /**
     * Trimmed, so a field holding only spaces counts as empty.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun submit() {
        val fields = linkedMapOf("name" to text(R.id.et_name), "phone" to text(R.id.et_phone), "address" to text(R.id.et_address))
        // The checks run in order and stop at the first missing input with a toast. Name, phone
        // and address come before the category and photos.
        when {
            fields.getValue("name").isEmpty() -> return ToastUtil.showToast(this, "请输入姓名")
            fields.getValue("phone").isEmpty() -> return ToastUtil.showToast(this, "请输入联系电话")
            fields.getValue("address").isEmpty() -> return ToastUtil.showToast(this, "请输入地址")
            categoryId == -1 -> return ToastUtil.showToast(this, "请选择类别")
            // photos has one entry per key, so the size reaches 3 only when each of the three
            // views has a photo. Choosing the same view twice still counts once.
            photos.size < photoIds.size -> return ToastUtil.showToast(this, "请上传证件照片")
        }
        val type = MediaType.parse("multipart/form-data")
        val parts = HashMap<String, RequestBody>()
        // Each text field becomes a part under its own name.
        fields.forEach { (key, value) -> parts[key] = RequestBody.create(type, value) }
        // The category id is sent as a text part, for example 12 as "12".
        parts["category"] = RequestBody.create(type, categoryId.toString())
        // The key closes the quoted part name and adds a filename. For key cart_up and file
        // crop.jpg, a header written as name="<key>" reads name="cart_up"; filename="crop.jpg", so
        // the part is sent as a file.
        photos.forEach { (key, file) -> parts[key + "\"; filename=\"" + file.name] = RequestBody.create(type, file) }
        // The loader is hidden on error or on completion.
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance.create(ApiService::class.java).apply(parts)
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({
                val response = it as BaseDataBean
                ToastUtil.showToast(this, response.msg)
                // The server's message is always shown, and only code 1 closes the screen.
                if (response.code == 1) finish()
            }, {
                // On error the loader is hidden before the message appears, because completion
                // will not follow.
                hideLoading()
                if (it is ResponseThrowable) ToastUtil.showToast(this, it.message)
            }, { hideLoading() })
    }
}
