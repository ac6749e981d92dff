/*
 * Takes a keyword typed in the title bar, looks it up through the lookNum call and shows the
 * returned image. initTitleBar wires the back button, focuses the keyword box, and sends both the
 * search icon and the Enter key into search. search blocks the screen with a loading overlay and
 * ties the request to the activity lifecycle. On a checked success it reveals the image container
 * and loads the result with Glide. Clicking the title bar's right view opens a drawer on the end
 * side.
 */
package com.galrolor.wanourhy.ui.search

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.core.view.GravityCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.utils.RetrofitClient
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_search_fa_huo.*

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

/**
 * 查找发货
 */
class SearchFaHuoActivity : BaseActivity(), View.OnClickListener {
    override fun getContentView() = R.layout.activity_search_fa_huo

    override fun initView() {
        initTitleBar()
    }

    /** 初始化TitleBar */
    private fun initTitleBar() {
        titlebar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }

        // The keyword box is made focusable in touch mode and given focus, so it is ready for
        // typing when the screen opens.
        titlebar.centerCustomView.findViewById<EditText>(R.id.keywords)
            .isFocusable = true

        titlebar.centerCustomView.findViewById<EditText>(R.id.keywords)
            .isFocusableInTouchMode = true

        titlebar.centerCustomView.findViewById<EditText>(R.id.keywords)
            .requestFocus()

        titlebar.centerCustomView.findViewById<ImageView>(R.id.imgSearch)
            .setOnClickListener(this)

        titlebar.centerCustomView.findViewById<EditText>(R.id.keywords)
            .setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
                if (event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action) {
                    search(titlebar.centerCustomView.findViewById<EditText>(R.id.keywords).text.toString())
                }
                false
            })
    }

    override fun onClick(v: View?) {
        when (v) {
            /** 打开抽屉 */
            titlebar.rightCustomView -> {
                drawer_layout.openDrawer(GravityCompat.END)
            }

            /** 搜索 */
            titlebar.centerCustomView.findViewById<ImageView>(R.id.imgSearch) -> {
                search(titlebar.centerCustomView.findViewById<EditText>(R.id.keywords).text.toString())
            }
        }
    }

    private fun search(searchStr: String) {
        // The overlay is hidden in the error or completion callback, not the success one, so it
        // stays up until the stream ends.
        showLoading(LOADING_BLOCK_ALL)

        RetrofitClient.instance.create(ApiService::class.java)
            .lookNum(searchStr)
            .compose(RxUtils.bindToLifecycle(this))  //请求与View周期同步
            .compose(RxUtils.schedulersTransformer())  //线程调度
            .compose(RxUtils.exceptionTransformer())  // 网络错误的异常转换
            .subscribe(
                {
                    val dataBean = it as BaseDataBean
                    // The container stays hidden unless checkResponseWithToast accepts the
                    // response; the data field is turned into a string and used as Glide's load
                    // source, with def_photo shown if loading fails.
                    if (checkResponseWithToast(it)) {
                        rl_img_url.visibility= View.VISIBLE

                        Glide.with(this)
                            .asBitmap() //强制Glide返回一个Bitmap对象
                            .apply(RequestOptions().error(getDrawable(R.drawable.def_photo)))
                            .load(dataBean.data.toString())
                            .into(image_url)
                    }
                },
                {
                    hideLoading()
                    // Errors that are not ResponseThrowable only hide the overlay and show no
                    // message.
                    if (it is ResponseThrowable) {
                        ToastUtils.showShort(it.message)
                    }
                },
                { hideLoading() }
            )
    }
}
