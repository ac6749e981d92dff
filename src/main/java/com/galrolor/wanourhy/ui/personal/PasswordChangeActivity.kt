/*
 * Lets a signed-in user change their password. The button hides the keyboard, then check()
 * validates the three fields against each other and against the locally stored password. Only when
 * check() returns an empty string does editInfo send the new password to the server. An accepted
 * reply clears the saved token and restarts at the login screen.
 */
package com.galrolor.wanourhy.ui.personal

import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.store.PreferenceUtil
import com.galrolor.wanourhy.ui.login.LoginActivity
import com.galrolor.wanourhy.utils.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils
import unnamed.ToastUtil
import java.util.HashMap

class PasswordChangeActivity : BaseActivity() {
  override fun initView() {
    val mTitleBar = findViewById<CommonTitleBar>(R.id.titlebar)
    mTitleBar.leftImageButton.setOnClickListener { finish() }
    findViewById<Button>(R.id.bt_change).setOnClickListener {
      // peekDecorView returns null until the window has a decor view, so the keyboard is hidden
      // only when a window token is available.
      val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      val v = window.peekDecorView()
      v?.let {
        imm.hideSoftInputFromWindow(v.windowToken, 0)
      }
      val check = check()
      if (check != "") {
        ToastUtil.showToast(this, check)
      } else {
        val newPassword = findViewById<EditText>(R.id.et_new_password)
        editInfo("password", newPassword.text.toString())
      }
    }
  }

  /**
   * Rules run in a fixed order and the first failure wins: empty old, empty new, empty confirm,
   * old differing from PreferenceUtil.loadPsd(), then confirm differing from new. Example: old "a"
   * (matching the stored one), new "b" and confirm "c" pass the first four rules and fail on the
   * mismatch.
   */
  private fun check(): String {
    val oldPd = findViewById<EditText>(R.id.et_old_password).text.toString()
    val newPd = findViewById<EditText>(R.id.et_new_password).text.toString()
    val confirmPd = findViewById<EditText>(R.id.et_config_password).text.toString()
    var checkStr = ""
    if (oldPd == "") {
      checkStr = "请输入密码"
    } else if (newPd == "") {
      checkStr = "请输入新密码"
    } else if (confirmPd == "") {
      checkStr = "请输入确认密码"
    } else if (oldPd != PreferenceUtil.loadPsd()) {
      checkStr = "原密码不正确"
    } else if (confirmPd != newPd){
      checkStr = "新密码和确认密码不一致"
    }

    return checkStr
  }

  /**
   * Sends a one-entry map {key: value} to the edit endpoint behind a blocking overlay, which the
   * error or completion callback removes.
   */
  private fun editInfo(key: String, value: String) {
    showLoading(LOADING_BLOCK_ALL)
    val map = HashMap<String, Any>()
    map[key] = value
    RetrofitClient.instance.create(ApiService::class.java).editInfo(map)
      .compose(RxUtils.bindToLifecycle(this))
      .compose(RxUtils.schedulersTransformer())
      .compose(RxUtils.exceptionTransformer())
      .subscribe({
        // Only when checkResponseWithToast accepts the reply is the token overwritten with an
        // empty string and LoginActivity started. NEW_TASK with CLEAR_TASK clears the existing
        // task, so Back cannot return here.
        if (checkResponseWithToast(it as BaseDataBean)) {
          ToastUtils.showShort("请重新登录！")
          PreferenceUtil.saveToken("")
          val intent = Intent(this, LoginActivity::class.java)
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
          startActivity(intent)
        }
      }, {
        hideLoading()
        // Only ResponseThrowable messages are shown; other errors just remove the overlay.
        if (it is ResponseThrowable) {
          ToastUtils.showShort(it.message)
        }
      }, {
        hideLoading()
      })
  }

  override fun getContentView(): Int {
    return R.layout.activity_change_password
  }
}
