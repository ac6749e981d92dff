/*
 * Shows one user's consumption records in a scrolling list, loaded once from
 * ApiService.consumptionList. open starts the screen with the user id as an extra. initView reads
 * that id, binds the adapter to listData and starts the request. fetch runs the request on an io
 * thread and sends its result to handleResponse, or its error to handleError, on the main thread.
 * compositeDisposable holds the subscription and is disposed on error or in onDestroy.
 */
package com.galrolor.wanourhy.ui.distribution

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.XiaoFeiBean
import com.galrolor.wanourhy.entity.XiaoFeiResponse
import com.galrolor.wanourhy.utils.RetrofitClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import me.goldze.mvvmhabit.utils.ToastUtils

class ConsumptionListActivity : BaseActivity() {

    /**
     * The adapter is built over this same list, so rows added here appear after
     * notifyDataSetChanged.
     */
    var listData = ArrayList<XiaoFeiBean>()

    lateinit var adapter: BaseQuickAdapter<XiaoFeiBean, BaseViewHolder>

    var userId = ""

    private lateinit var compositeDisposable: CompositeDisposable

    companion object {
        const val USER_ID = "user_id"

        fun open(context: Context, userId: String) {
            context.startActivity(Intent(context, ConsumptionListActivity::class.java).apply {
                putExtra(USER_ID, userId)
            })
        }
    }

    override fun getContentView(): Int = R.layout.activity_xiao_fei

    override fun initView() {
        // Without the extra, initView returns before wiring the back button, the adapter or the
        // request.
        if (intent.hasExtra(USER_ID)) {
            userId = intent.getStringExtra(USER_ID)
        } else {
            return
        }
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { finish() }
        compositeDisposable = CompositeDisposable()
        adapter = object : BaseQuickAdapter<XiaoFeiBean, BaseViewHolder>(R.layout.item_xiaofei, listData) {
            override fun convert(helper: BaseViewHolder, item: XiaoFeiBean) {
                helper.itemView.findViewById<TextView>(R.id.tv_username).text = item.nickname
                helper.itemView.findViewById<TextView>(R.id.tv_time).text = item.createtime
                helper.itemView.findViewById<TextView>(R.id.tv_order_id).text = item.order_id

                // Both amounts use the same R.string.price format.
                helper.itemView.findViewById<TextView>(R.id.tv_money).text =
                    getString(R.string.price, item.money)
                helper.itemView.findViewById<TextView>(R.id.tv_money_log).text =
                    getString(R.string.price, item.money_log)
            }
        }
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_view, null))
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        fetch(RetrofitClient.instance.create(ApiService::class.java).consumptionList(userId))

    }


    private fun fetch(request: Observable<XiaoFeiResponse>) {
        showLoading(LOADING_BLOCK_ALL)
        // ambArray over a single source just mirrors request. subscribeOn moves the call to an io
        // thread, and observeOn delivers its callbacks on the main thread, whatever order they are
        // written in.
        compositeDisposable.add(
            Observable.ambArray(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<XiaoFeiResponse> { response ->
                    handleResponse(response)
                }, Consumer<Throwable> { throwable ->
                    handleError(throwable)
                })
        )
    }

    private fun handleResponse(response: XiaoFeiResponse) {
        hideLoading()
        // If checkResponseWithToast returns false, the list is left as it was.
        if (!checkResponseWithToast(response)) {
            return
        }
        // New rows are appended to the existing ones rather than replacing them.
        listData.addAll(response.data)
        adapter.notifyDataSetChanged()
    }

    private fun handleError(throwable: Throwable) {
        // After dispose, any Disposable later added to this CompositeDisposable is disposed at
        // once.
        compositeDisposable.dispose()
        hideLoading()
        ToastUtils.showLong(throwable.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

}
