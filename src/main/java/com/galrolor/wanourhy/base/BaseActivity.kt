/*
 * Base for the app's activities. onCreate registers the activity with ActivityStack and EventBus,
 * locks portrait and builds the content, optionally wrapped in a loading overlay. It then calls
 * initView, initData and initEvent in that order, and onDestroy undoes both registrations.
 * Subclasses also get a reference-counted loading indicator, fragment add/show helpers, keyboard
 * and status bar helpers, and a response check that shows a toast.
 */
package com.galrolor.wanourhy.base

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.ActivityStack
import unnamed.BaseFragment
import unnamed.ToastUtil

abstract class BaseActivity : RxAppCompatActivity() {

    private var isKeyboardShow = false
    private var isOpenDialog = false

    abstract fun getContentView(): Int
    abstract fun initView()
    open fun initData() {}
    open fun initEvent() {}

    // 用于显示加载框
    private var loadingCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStack.getScreenManager().pushActivity(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        EventBus.getDefault().register(this)
        // 圈圈加载的layout
        if (intent.hasExtra(NEED_LOADING) && !intent.getBooleanExtra(NEED_LOADING, true))
            // Only an explicit false NEED_LOADING extra skips the overlay; a missing extra or true
            // wraps the content in the loading layout.
            setContentView(getContentView())
        else {
            val view = layoutInflater.inflate(R.layout.activity_base_loading, null)
            val contentView = getContentView()
            // With a root given, inflate attaches the screen layout to the loading layout and
            // returns that root, so the loading layout becomes the content view.
            setContentView(this.layoutInflater.inflate(contentView, view as ViewGroup))
            // The screen layout was added after the image, so the image is raised to draw on top
            // of it.
            findViewById<ImageView>(R.id.loading_image).bringToFront()
            if (findViewById<ImageView>(R.id.loading_image).drawable is Animatable)
                (findViewById<ImageView>(R.id.loading_image).drawable as Animatable).start()

        }

        initView()
        initData()
        initEvent()
    }

    /**
     * Gives every subclass a subscriber method, which EventBus.register in onCreate needs; String
     * events arrive on the main thread and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openDialogEvent(event: String) {
    }

    override fun onDestroy() {
        ActivityStack.getScreenManager().popActivity(this)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        isOpenDialog = false
        // Subclasses veto back navigation by overriding canGoBack; isOpenDialog is reset either
        // way.
        if (!canGoBack())
            return
        super.onBackPressed()
    }

    open fun canGoBack(): Boolean {
        return true
    }

    // 显示全屏加载圈，需调用 hideLoading 隐藏
    fun showLoading(blockType: Int) {
        // Only the first nested call shows the image. LOADING_BLOCK_ALL also routes taps on it to
        // onLoadingClicked, and other values leave it without a listener. Without the overlay
        // layout, findViewById returns null and the safe calls do nothing.
        if (loadingCount == 0) {
            findViewById<ImageView>(R.id.loading_image)?.visibility = View.VISIBLE
            if (blockType == LOADING_BLOCK_ALL) {
                findViewById<ImageView>(R.id.loading_image)?.setOnClickListener {
                    onLoadingClicked()
                }
            }
        }
        loadingCount++
    }

    open fun onLoadingClicked() {

    }

    fun hideLoading() {
        loadingCount--
        if (loadingCount > 0)
            return
        loadingCount = 0
        findViewById<ImageView>(R.id.loading_image)?.visibility = View.GONE
        findViewById<ImageView>(R.id.loading_image)?.setOnClickListener(null)
    }


    /**
     * 关闭activity
     */
    fun finishActivity(acts: List<Class<out BaseActivity>>): Int {
        return ActivityStack.getScreenManager().finishActivity(acts)
    }

    /**
     * 添加fragment，默认放在R.id.content中
     */
    fun addFragment(fragment: BaseFragment, addToBackStack: Boolean) {
        addFragment(fragment, addToBackStack, R.id.content)
    }


    /**
     * 添加fragment到指定容器，可选放入backStack
     */
    fun addFragment(fragment: BaseFragment, addToBackStack: Boolean, containerViewId: Int) {
        val transaction = supportFragmentManager
                .beginTransaction()
        // The fragment is tagged with its simple class name, the tag addOrReuseFragment looks up.
        transaction.add(containerViewId, fragment, fragment.javaClass.simpleName)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        // commitAllowingStateLoss lets this run after the state is saved, at the cost of the
        // change possibly being lost on restore.
        transaction.commitAllowingStateLoss()
    }


    /**
     * 添加或展示已存在的fragment
     */
    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun addOrReuseFragment(fragmentClass: Class<out BaseFragment>, addToBackStack: Boolean, containerViewId: Int) {
        val fragment = supportFragmentManager.findFragmentByTag(fragmentClass.simpleName)
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach {
            // Hides every visible fragment of another class, so only the requested one stays
            // shown.
            if (it.javaClass != fragmentClass && it.isAdded && !it.isHidden)
                transaction.hide(it)
        }
        if (fragment == null)
            // newInstance needs an accessible no-argument constructor and otherwise throws the
            // declared exceptions.
            transaction.add(containerViewId, fragmentClass.newInstance(), fragmentClass.simpleName)
        else
            transaction.show(fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * 关闭软键盘
     */
    fun setSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = window.peekDecorView()
        // peekDecorView returns null until the window's decor exists, in which case nothing is
        // hidden.
        if (view != null)
            imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 沉浸式状态栏
     */
    fun setStatusBarColor(userTrans: Boolean) {
        if (userTrans) {
            // Both branches make the bar transparent with content drawn under it; the false branch
            // also asks for dark status bar icons.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = ContextCompat.getColor(this, R.color.transparent)
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = ContextCompat.getColor(this, R.color.transparent)
        }
    }

    open fun openActivity(context: Context) {
        // Starts the runtime class of this instance with no extras, so the new screen gets the
        // loading overlay.
        context.startActivity(Intent(context, this::class.java))
    }

    /**
     * 检查返回结果，失败时弹出提示
     */
    fun checkResponseWithToast(bean: BaseRequestBean): Boolean {
        // A code of 1 means success; any other value shows bean.msg as a toast and returns false.
        if (bean.code != 1) {
            ToastUtil.showToast(this, bean.msg)
            return false
        }
        return true
    }
}
