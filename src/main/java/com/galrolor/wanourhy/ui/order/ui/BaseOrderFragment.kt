/*
 * Loads an order list filtered by a category the subclass picks, and reloads it on resume, when
 * the page becomes visible, after a successful operation, and when the UPDATE_ORDER string is
 * posted on EventBus. Both fetch and operation run their request on the io scheduler, deliver
 * results on the main thread, and show loading until the stream completes. Every result goes
 * through handleResponse, which branches on the response's runtime type. All subscriptions go into
 * one CompositeDisposable, which onDestroy disposes before it cancels the timer and unregisters
 * from EventBus.
 */
package com.galrolor.wanourhy.ui.order.ui

import android.view.View
import android.widget.LinearLayout

import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.config.Consts
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.galrolor.wanourhy.entity.OrderListBeanResponse
import com.galrolor.wanourhy.ui.main.MainActivity
import com.galrolor.wanourhy.utils.RetrofitClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Timer

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.BaseFragment

abstract class BaseOrderFragment : BaseFragment() {
    /**
     * The subclass must assign this before the first list response is handled, because reading a
     * lateinit property before assignment throws.
     */
    protected lateinit var orderAdapter: OrderAdapter
    private val compositeDisposable = CompositeDisposable()
    val api = RetrofitClient.instance.create(ApiService::class.java)
    /**
     * Stays -1 until the first onResume stores setType(); every later reload reuses the stored
     * value.
     */
    protected var type = -1
    private val timer = Timer()
    override fun getContentView(): Int {
        return R.layout.fragment_order_or
    }


    /**
     * The value returned here is the category passed to getOrderList, and it is compared with
     * Consts.ORDER_ALL to decide whether the indicator events are posted.
     */
    abstract fun setType(): Int
    override fun initView() {
        super.initView()

        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        type = setType()
        fetch(api.getOrderList(type))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Both the hint and isVisible must be true, so a hint that arrives before the view is
        // shown does not trigger fetch, which dereferences view with !!.
        if (isVisibleToUser && isVisible) {
            fetch(api.getOrderList(type))
        }

    }

    fun fetch(method: Observable<OrderListBeanResponse>) {
        // Loading is hidden only in handleOnComplete, which runs when the stream completes.
        showFragmentLoading()
        // The placeholder stays hidden while loading; handleResponse decides whether to show it
        // again.
        view!!.findViewById<LinearLayout>(R.id.ll_no_data)?.visibility = View.GONE

        //切换线程，请求结果并不在主线程
        val observable = Observable.ambArray(method).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io()
        )
        // Adding the subscription to the composite lets onDestroy cancel it together with all the
        // others.
        compositeDisposable.add(
            observable.subscribe(
                { response ->
                    handleResponse(
                        response
                    )
                }, { error ->
                    handleError(
                        error
                    )
                }, {
                    handleOnComplete()
                }
            )
        )
    }




    /**
     * Used for requests whose reply carries no list; a successful BaseDataBean makes
     * handleResponse reload the list through fetch.
     */
    protected fun operation(method: Observable<BaseDataBean>) {
        showFragmentLoading()
        val observable = Observable.ambArray(method).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io()
        )

        compositeDisposable.add(
            observable.subscribe(
                { response ->
                    handleResponse(
                        response
                    )
                }, { error ->
                    handleError(
                        error
                    )
                }, {
                    handleOnComplete()
                }
            )
        )
    }

    /**
     * Nothing happens unless checkResponseWithToast returns true.
     */
    private fun handleResponse(response: BaseRequestBean) {
        if (checkResponseWithToast(response)) {//请求成功
            when (response) {
                is BaseDataBean -> { //不包含数据
                    // This makes operation lead to fetch, whose list response comes back through
                    // this method under the other branch.
                    fetch(api.getOrderList(type))
                }
                is OrderListBeanResponse -> {
                    orderAdapter.setData(response.data.data)
                    // A response with zero items shows the no-data layout, and one or more items
                    // hide it.
                    if (response.data.data.isEmpty()) {
                        view!!.findViewById<LinearLayout?>(R.id.ll_no_data)?.visibility = View.VISIBLE
                    } else {
                        view!!.findViewById<LinearLayout?>(R.id.ll_no_data)?.visibility = View.GONE
                    }

                    // Only ORDER_ALL drives the indicator: an empty list posts HIDE_POINT, any item
                    // posts SHOW_POINT to other subscribers.
                    if (type == Consts.ORDER_ALL) {
                        if (response.data.data.isEmpty())
                            EventBus.getDefault().post(MainActivity.HIDE_POINT)
                        else
                            EventBus.getDefault().post(MainActivity.SHOW_POINT)
                    }
                }
                else -> {//其他不用处理

                }
            }
        }

    }

    private fun handleOnComplete() {
        hideFragmentLoading()
    }

    companion object {
        /**
         * Posting this string on EventBus reloads the list in every registered instance.
         */
        const val UPDATE_ORDER = "update_order"

    }


    /**
     * MAIN delivery lets fetch touch the view; every posted String reaches this method, but only
     * UPDATE_ORDER causes a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateOrderEvent(event: String) {
        //刷新订单
        if (UPDATE_ORDER == event) {
            fetch(api.getOrderList(type))
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing drops pending callbacks, so no response reaches handleResponse after
        // destruction.
        compositeDisposable.dispose()
        timer.cancel()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }


}
