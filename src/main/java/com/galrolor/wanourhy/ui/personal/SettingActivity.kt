/*
 * Settings menu whose rows open the password change screen, open the privacy policy or about page
 * in CommonWebViewActivity, or log out.
 */
package com.galrolor.wanourhy.ui.personal

import android.content.Intent
import android.widget.LinearLayout
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.config.Consts
import com.galrolor.wanourhy.store.PreferenceUtil
import com.galrolor.wanourhy.ui.CommonWebViewActivity
import com.galrolor.wanourhy.ui.login.LoginActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

class SettingActivity : BaseActivity() {
  override fun initView() {
    findViewById<LinearLayout>(R.id.ll_password).setOnClickListener {
      PasswordChangeActivity().openActivity(this)
    }
    val titlebar = findViewById<CommonTitleBar>(R.id.titlebar)
    titlebar.leftImageButton.setOnClickListener {
      finish()
    }
    findViewById<LinearLayout>(R.id.ll_out_login).setOnClickListener{
      // Logging out overwrites the saved token with an empty string. NEW_TASK plus CLEAR_TASK then
      // discards the back stack, so LoginActivity becomes the only screen.
      PreferenceUtil.saveToken("")
      val intent = Intent(this, LoginActivity::class.java)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
      startActivity(intent)
    }
    findViewById<LinearLayout>(R.id.ll_privacy_policy).setOnClickListener {
      // The privacy policy uses the URL from Consts and the about page uses a fixed address. Both
      // pass null as the third argument to open.
      CommonWebViewActivity.open(this, getString(R.string.privacy_policy), null, Consts.PRIVACY_URL)
    }
    findViewById<LinearLayout>(R.id.ll_about_us).setOnClickListener {
      CommonWebViewActivity.open(this, getString(R.string.about_us), null, "http://company.example/about.aspx?mid=299")
    }
  }

  override fun getContentView(): Int {
    return R.layout.activity_setting
  }
}
