/*
 * Shows a list of subordinate users and three money totals, all fetched with one API call.
 * initView builds an adapter over listData, attaches it to the RecyclerView, then calls fetch.
 * fetch runs the request on an IO thread and delivers the result on the main thread to
 * handleResponse or handleError. handleResponse fills the totals and appends rows to listData
 * before notifying the adapter. Every subscription is held in compositeDisposable, which is
 * disposed in onDestroy.
 */
package com.galrolor.wanourhy.ui.distribution

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.custom.CircleImageView
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.MySonBean
import com.galrolor.wanourhy.entity.MySonResponse
import com.galrolor.wanourhy.utils.ImageBase64Utils
import com.galrolor.wanourhy.utils.RetrofitClient
import com.galrolor.wanourhy.utils.TimeUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import me.goldze.mvvmhabit.utils.ToastUtils

/**
 * 我的下属
 */
class MySubordinatesActivity : BaseActivity() {

    /**
     * The adapter holds this same list, so rows appended in handleResponse appear only after
     * notifyDataSetChanged.
     */
    var listData = arrayListOf<MySonBean>()
    lateinit var adapter: BaseQuickAdapter<MySonBean, BaseViewHolder>

    override fun initView() {
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { this.finish() }
        // This must be created before fetch runs, since fetch adds to it and reading an unset
        // lateinit throws.
        compositeDisposable = CompositeDisposable()
        adapter = object : BaseQuickAdapter<MySonBean, BaseViewHolder>(R.layout.item_subordinates, listData) {
            override fun convert(helper: BaseViewHolder, item: MySonBean) {
                helper.itemView.findViewById<TextView>(R.id.tv_username).text = item.nickname
                helper.itemView.findViewById<TextView>(R.id.tv_create_time).text = TimeUtils.ms2Date(item.createtime)
                // Tapping a row opens ConsumptionListActivity with that entry's id as a string.
                helper.itemView.setOnClickListener { ConsumptionListActivity.open(this@MySubordinatesActivity, item.id.toString()) }
                // The avatar is decoded from Base64 into a Bitmap before Glide loads it, and
                // icon27 is shown if loading fails.
                Glide.with(helper.itemView.context).asBitmap().apply(RequestOptions().error(this@MySubordinatesActivity.getDrawable(R.drawable.icon27))).load(ImageBase64Utils.base64ToBitmap(item.avatar)).into(helper.itemView.findViewById<CircleImageView>(R.id.image))
            }
        }
        // The empty view shows whenever listData is empty, including while the request is still
        // pending.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.empty_view, null))
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(this)
        fetch(RetrofitClient.instance.create(ApiService::class.java).getMySon())
    }

    private lateinit var compositeDisposable: CompositeDisposable

    private fun fetch(method: Observable<MySonResponse>) {
        // The blocking loader is hidden on both the success and the error path.
        showLoading(LOADING_BLOCK_ALL)
        compositeDisposable.add(
                Observable.ambArray(method)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                {
                                    // This runs on the main thread because of observeOn, so
                                    // handleResponse can update views directly.
                                    handleResponse(it)
                                }, { handleError(it) }
                        )
        )
    }

    private fun handleResponse(it: MySonResponse) {
        hideLoading()
        // When the check fails, the totals and the list stay unchanged.
        if (!checkResponseWithToast(it)) {
            return
        }
        findViewById<TextView>(R.id.tv_month_money).text = it.month
        findViewById<TextView>(R.id.tv_day_money).text = it.day
        findViewById<TextView>(R.id.tv_year_money).text = it.year
        // New entries are appended to the existing rows, not swapped in.
        listData.addAll(it.data)
        adapter.notifyDataSetChanged()
    }

    private fun handleError(error: Throwable) {
        // Disposing the composite also disposes every subscription it holds.
        compositeDisposable.dispose()
        hideLoading()
        ToastUtils.showLong(error.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here cancels pending requests so that no handler runs after the activity is
        // destroyed.
        compositeDisposable.dispose()
    }

    /**
     * This layout must contain ll_back, recycler and the three money TextViews that are looked up
     * above.
     */
    override fun getContentView(): Int = R.layout.activity_my_subordinates
}
