/*
 * Shows and edits the user's profile. fetch loads it into the nickname, account and avatar views,
 * and the title bar's right text saves the nickname. Tapping the avatar opens an oval 200×200
 * cropper whose result is uploaded as base64. Each accepted edit posts an UPDATE_PERSONAL_INFO
 * event on the default EventBus and calls fetch again, so the screen shows the server's copy.
 */
package com.galrolor.wanourhy.ui.personal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.EditText
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.config.PersonalEvent
import com.galrolor.wanourhy.custom.CircleImageView
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.entity.PersonBeanResponse
import com.galrolor.wanourhy.utils.ImageBase64Utils
import com.galrolor.wanourhy.utils.RetrofitClient
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import unnamed.ToastUtil

class PersonInfoActivity : BaseActivity() {
  /**
   * Last profile loaded by fetch. It is assigned only on a successful response, so reading it
   * before then throws.
   */
  private lateinit var data: PersonBeanResponse

  override fun initView() {
    val mTitleBar = findViewById<CommonTitleBar>(R.id.titlebar)
    mTitleBar.leftImageButton.setOnClickListener { finish() }
    fetch()
    // Saves whatever is in the nickname field, with no local validation.
    mTitleBar.rightTextView.setOnClickListener { editInfo("nickname", findViewById<EditText>(R.id.nick_name).text.toString()) }
    findViewById<CircleImageView>(R.id.img_avatar).setOnClickListener {
      CropImage.activity()
        .setCropShape(CropImageView.CropShape.OVAL)
        .setGuidelines(CropImageView.Guidelines.OFF)
        .setRequestedSize(200, 200)
        .setAspectRatio(1, 1)
        .start(this)
    }
  }

  /**
   * Shows the blocking overlay. Success fills the views, and completion or error hides the overlay
   * again.
   */
  private fun fetch() {
    showLoading(LOADING_BLOCK_ALL)
    RetrofitClient.instance.create(ApiService::class.java).getGetUserInfo()
      .compose(RxUtils.bindToLifecycle(this))
      .compose(RxUtils.schedulersTransformer())
      .compose(RxUtils.exceptionTransformer())
      .subscribe({
        data = it as PersonBeanResponse
        initDataView(data)
      }, {
        hideLoading()
        if (it is ResponseThrowable) {
          ToastUtils.showShort(it.message)
        }
      }, {
        hideLoading()
      })
  }

  private fun editInfo(key: String, value: String) {
    showLoading(LOADING_BLOCK_ALL)
    val map = HashMap<String, Any>()
    map[key] = value
    RetrofitClient.instance.create(ApiService::class.java).editInfo(map)
      .compose(RxUtils.bindToLifecycle(this))
      .compose(RxUtils.schedulersTransformer())
      .compose(RxUtils.exceptionTransformer())
      .subscribe({
        // A rejected reply leaves the views unchanged. An accepted one shows a success toast,
        // notifies EventBus subscribers and reloads, which shows the overlay again.
        if (checkResponseWithToast(it as BaseDataBean)) {
          ToastUtil.showToast(this, "上传成功")
          EventBus.getDefault().post(PersonalEvent(PersonalEvent.UPDATE_PERSONAL_INFO))
          fetch()
        }
      }, {
        ToastUtils.showShort(it.message)
        hideLoading()
      }, {
        hideLoading()
      })
  }

  private fun initDataView(personInfo: PersonBeanResponse) {
    findViewById<EditText>(R.id.nick_name).setText(personInfo.data.nickname)
    findViewById<TextView>(R.id.tv_account).text = personInfo.data.username
    // The avatar field may hold base64 image data or a path. If it decodes to a Bitmap, that
    // Bitmap is shown directly; otherwise the value is appended to RetrofitClient.ip and loaded as
    // a URL. Either way, avatar_def is shown when Glide fails.
    val bitmapImage: Bitmap? = ImageBase64Utils.base64ToBitmap(personInfo.data.avatar.toString())
    if (bitmapImage != null) {
      Glide
        .with(this)
        .asBitmap()
        .apply(RequestOptions().error(getDrawable(R.drawable.avatar_def)))
        .load(bitmapImage)
        .into(findViewById<CircleImageView>(R.id.img_avatar))
    } else {
      Glide
        .with(this)
        .asBitmap()
        .apply(RequestOptions().error(getDrawable(R.drawable.avatar_def)))
        .load(RetrofitClient.ip + personInfo.data.avatar)
        .into(findViewById<CircleImageView>(R.id.img_avatar))
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
      val result = CropImage.getActivityResult(data)
      if (resultCode == Activity.RESULT_OK) {
        // Clears the current avatar before uploading. The cropped file at result.uri.path is
        // base64-encoded and sent under the key "avatar". A cancelled crop sends nothing.
        Glide.with(this).clear(findViewById<CircleImageView>(R.id.img_avatar))
        //这里是裁剪后获得的图片
        editInfo("avatar", ImageBase64Utils.bitmapToBase64(result.uri.path!!))
      }
    }
  }

  fun open(context: Context) {
    val intent = Intent(context, PersonInfoActivity::class.java)
    context.startActivity(intent)
  }

  override fun getContentView(): Int {
    return R.layout.activity_person_info
  }
}
