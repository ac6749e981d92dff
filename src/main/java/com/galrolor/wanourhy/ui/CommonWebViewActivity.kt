/*
 * Shows a web page or an HTML string in a WebView under an optional header title. The companion
 * open methods put the url, title and content values into the intent as extras. initView enables
 * DOM storage, JavaScript and content access, then loads whichever extras are present. initEvent
 * makes the back image close the screen.
 */
package com.galrolor.wanourhy.ui

import android.content.Context
import android.content.Intent
import android.webkit.WebView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity

/***
 *通用WebView页面
 */
class CommonWebViewActivity : BaseActivity() {


    companion object {

        private const val URL = "url"
        private const val TITLE = "title"
        private const val CONTENT = "content"

        fun open(context: Context?, url: String) {
            // A null context makes the call return silently, and no screen is started.
            if (context == null) {
                return
            }
            val intent = Intent(context, CommonWebViewActivity::class.java)
            intent.putExtra(URL, url)
            context.startActivity(intent)
        }

        fun open(context: Context?, title: String, content: String?, url: String?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, CommonWebViewActivity::class.java)
            intent.putExtra(TITLE, title)
            // Null or empty content and url are not put at all, so the matching hasExtra checks in
            // initView are false and those loads are skipped.
            if(!content.isNullOrEmpty()){
                intent.putExtra(CONTENT, content)
            }
            if(!url.isNullOrEmpty()){
                intent.putExtra(URL, url)
            }
            context.startActivity(intent)

        }

    }

    override fun getContentView(): Int = R.layout.activity_common_web_view
    override fun initView() {
        setStatusBarColor(false)

        findViewById<WebView>(R.id.web_view).settings?.domStorageEnabled = true
        findViewById<WebView>(R.id.web_view).settings?.javaScriptEnabled = true
        findViewById<WebView>(R.id.web_view).settings?.allowContentAccess = true
        if (intent.hasExtra(URL)) {
            findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra(URL))
        }
        if (intent.hasExtra(TITLE)) {
            val title = findViewById<AppCompatTextView>(R.id.header_title)
            title.text = intent.getStringExtra(TITLE)
        }
        // If both url and content were passed, this HTML load is issued after loadUrl. The text
        // encoding is set to UTF-8 before the HTML string is loaded.
        if (intent.hasExtra(CONTENT)) {
            findViewById<WebView>(R.id.web_view).settings.setDefaultTextEncodingName("utf-8")
            // The null base URL means the HTML string is loaded with no page address of its own.
            findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, intent.getStringExtra(CONTENT), "text/html", "UTF-8", null)
        }


    }

    override fun initEvent() {
        findViewById<AppCompatImageView>(R.id.back_image).setOnClickListener {
            finish()
        }
    }


}
