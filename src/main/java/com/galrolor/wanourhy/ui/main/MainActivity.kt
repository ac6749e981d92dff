/*
 * Hosts the main screen: four tab fragments in an EasyNavigationBar, plus a cart button.
 * initView() builds the tabs, logs in again with the saved credentials to refresh the stored
 * token, and asks for storage permissions, checking for an app update only if they are granted.
 * Tab clicks set the status bar style, and the personal tab also gets a PersonalEvent through
 * EventBus, which onResume() posts as well. pointEvent() takes string events from EventBus and
 * shows or hides the red dot on the third tab.
 */
package com.galrolor.wanourhy.ui.main

import android.Manifest
import android.graphics.Color
import android.view.View
import android.widget.TabHost
import androidx.fragment.app.Fragment
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.config.PersonalEvent
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.UserEntity
import com.galrolor.wanourhy.store.PreferenceUtil
import com.galrolor.wanourhy.ui.ShopCarActivity
import com.galrolor.wanourhy.ui.home.HomeFragment
import com.galrolor.wanourhy.ui.order.ui.OrderFragment
import com.galrolor.wanourhy.ui.personal.PersonalFragment
import com.galrolor.wanourhy.ui.product.ProductFragment
import com.galrolor.wanourhy.utils.PublicMethod
import com.galrolor.wanourhy.utils.RetrofitClient
import com.next.easynavigation.view.EasyNavigationBar
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*
import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList

class MainActivity: BaseActivity(){
    /**
     * The titles, the two icon arrays and the fragment list are matched by index, so all four must
     * keep the same order and length.
     */
    private val tabText = arrayOf("首页", "产品中心", "我的订单", "个人中心")
    private val normalIcon = intArrayOf(R.drawable.icon38, R.drawable.icon40, R.drawable.icon42, R.drawable.icon44)
    private val selectIcon = intArrayOf(R.drawable.icon39, R.drawable.icon41, R.drawable.icon43, R.drawable.icon45)
    private val fragments: MutableList<Fragment> = ArrayList()
    /**
     * Keeps the permission request's subscription.
     */
    private var disposable: Disposable? = null
    override fun getContentView(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        initBottomTab()
        // Runs on every creation of this screen, so the token saved at login is replaced by a
        // fresh one each time.
        getToken()
        img_shop_car.setOnClickListener {
            ShopCarActivity().openActivity(this)
        }
        /*版本更新*/
        val rxPermissions = RxPermissions(this)
        // RxPermissions emits a single true only when both permissions are granted; a partial
        // grant emits false and skips the update check.
        disposable = rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(Consumer<Boolean> { this.onGrant(it) })
    }

    /*版本更新*/
    private fun onGrant(grant: Boolean) {
        if (grant) {
            PublicMethod.checkAppUpdate(this)
        }
    }
    private fun initBottomTab() {
        fragments.add(HomeFragment())
        // Tab position 1 holds this product fragment; position 2 holds the order fragment whose
        // dot pointEvent() toggles.
        fragments.add(ProductFragment(0))
        fragments.add(OrderFragment(0))
        fragments.add(PersonalFragment())
        navigationBar.titleItems(tabText)
                .normalIconItems(normalIcon)
                .selectIconItems(selectIcon)
                .canScroll(false)

                .selectTextColor(Color.parseColor("#ea0000"))
                .lineHeight(1)
                .lineColor(Color.parseColor("#efefef"))
                .fragmentList(fragments)
                .fragmentManager(supportFragmentManager)
                .onTabClickListener(object : TabHost.OnTabChangeListener, EasyNavigationBar.OnTabClickListener {
                    override fun onTabChanged(tabId: String?) {

                    }

                    override fun onTabClickEvent(view: View?, position: Int): Boolean {
                        // Positions 0, 1 and 3 call setStatusBarColor(true), and only position 2
                        // passes false.
                        when (position) {
                            0 -> {
                                setStatusBarColor(true)
                            }
                            1 -> {
                                setStatusBarColor(true)
                            }
                            2 -> {
                                setStatusBarColor(false)
                            }
                            3 -> {
                                // Posted on each tap of the last tab, so the personal page reloads
                                // its data whenever it is shown.
                                EventBus.getDefault().post(PersonalEvent(PersonalEvent.UPDATE_PERSONAL_INFO))
                                setStatusBarColor(true)
                            }
                        }

                        return false
                    }

                }).build()

    }

    override
    /*刷新界面*/
    fun onResume() {
        super.onResume()
        // Also fires on the first resume after initView(), and again on every return from another
        // screen.
        EventBus.getDefault().post(PersonalEvent(PersonalEvent.UPDATE_PERSONAL_INFO))

    }

    /*更新token*/
    private fun getToken() {
        val api = RetrofitClient.instance.create(ApiService::class.java)
        // The !! operators throw if no name or password is saved, so this screen needs a
        // successful login to have run first.
        val name = PreferenceUtil.loadUserName()!!
        val password = PreferenceUtil.loadPsd()!!
        // Calls the API service directly instead of through a repository; bindToLifecycle ties the
        // request to this activity's lifecycle.
        api.login(name,password)
                .compose(RxUtils.bindToLifecycle(this)) //请求与View周期同步
                .compose(RxUtils.schedulersTransformer()) //线程调度
                .compose(RxUtils.exceptionTransformer()) //网络错误的异常转换, 这里可以换成自己的ExceptionHandle
                .subscribe(Consumer { collectEntity: Any? ->
                    val entity = collectEntity as UserEntity
                    // On success only the token is written; the saved name, password and user id
                    // stay as they were.
                    if (entity.code == 1) {
                        PreferenceUtil.saveToken(entity.data.token)
                    } else {
                        ToastUtils.showShort(entity.msg)
                    }
                }, Consumer { throwable: Throwable? ->
                    if (throwable is ResponseThrowable) {
                        ToastUtils.showShort(throwable.message)
                    }
                }) { hideLoading() }
    }

    //按钮红点
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pointEvent(event: String) {
        if (event == SHOW_POINT) {
            // Index 2 is the third tab, matching the order of the fragments list.
            navigationBar.setHintPoint(2, true) //给第三个按钮设置显示红点
        } else if (event == HIDE_POINT) {
            navigationBar.setHintPoint(2, false) //给第三个按钮设置隐藏红点
        }
    }

    companion object {
        /**
         * Events are matched by string equality, so any other string posted to pointEvent() is
         * ignored.
         */
        const val SHOW_POINT = "show_point"
        const val HIDE_POINT = "hide_point"
    }
}
