/*
 * Shows the user's favorited products in a list, lets them select rows and unfavorite the selected
 * ones in one batch. fetch loads the list into listBeans, which is the same list the adapter
 * displays. Row taps toggle a per-item selected flag, and the select-all button sets that flag on
 * every item. Delete sends one request per selected id, then posts a personal-info update and
 * reloads the list through fetch.
 */
package com.galrolor.wanourhy.ui.favorite

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.config.PersonalEvent
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseRequestBean
import com.galrolor.wanourhy.entity.FavoriteBean
import com.galrolor.wanourhy.entity.FavoriteBeanResponse
import com.galrolor.wanourhy.ui.DetailsActivity
import com.galrolor.wanourhy.utils.RetrofitClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_favorite.*
import kotlinx.android.synthetic.main.item_shop_car.view.*

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

class FavoriteActivity : BaseActivity(), BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Each row's selection state is stored on its FavoriteBean, so rebuilding this list from a
     * fetch clears every selection.
     */
    private var listBeans = ArrayList<FavoriteBean>()
    /**
     * Only the tv_all handler changes this flag, so toggling rows one by one never updates it.
     */
    var isAllSelected: Boolean = false

    private lateinit var mAdapter: BaseQuickAdapter<FavoriteBean, BaseViewHolder>

    /**
     * Holds only the delete subscriptions; fetch is bound to the lifecycle through RxUtils
     * instead.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun getContentView(): Int = R.layout.activity_favorite

    override fun initView() {
        setStatusBarColor(false)

        tv_title.text = "我的收藏"
        // Collects the product ids of selected rows; with none selected it shows a toast and sends
        // no request.
        tv_delete.setOnClickListener {
            val ids = arrayListOf<Int>()
            for (bean in listBeans) {
                if (bean.selected) {
                    ids.add(bean.product.id)
                }
            }
            if (ids.isEmpty()) {
                ToastUtils.showLong("请选择商品！")
                return@setOnClickListener
            }
            delete(ids)
        }

        // The inflated empty view is shown whenever the list has no rows.
        mAdapter = FavoriteAdapter(this, R.layout.item_shop_car, listBeans).apply {
            setOnItemChildClickListener(this@FavoriteActivity)
            emptyView = layoutInflater.inflate(R.layout.empty_view, null)
        }

        recy_shop_car.layoutManager = LinearLayoutManager(this)
        recy_shop_car.adapter = mAdapter
        shpo_car_back.setOnClickListener { finish() }
        // Example: with two rows and one selected, the first tap sets the flag true and selects
        // both rows; the next tap clears both.
        tv_all.setOnClickListener {
            isAllSelected = !isAllSelected
            for (i in listBeans.indices) {
                listBeans[i].selected = isAllSelected
            }
            mAdapter.setNewData(listBeans)
        }

        // initial fetch
        fetch()
    }

    /**
     * Shows a blocking loader and requests the favorite list; the loader is hidden on completion
     * or on error.
     */
    fun fetch() {
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance.create(ApiService::class.java).getFavoriteList()
            .compose(RxUtils.bindToLifecycle(this))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({ result ->
                val response = result as FavoriteBeanResponse
                // The list is replaced only when the response passes the check; otherwise the old
                // rows stay.
                if (checkResponseWithToast(response)) {
                    listBeans.clear()
                    listBeans.addAll(response.data)
                    // drop favorites whose product no longer exists
                    listBeans.removeAll { it.product == null }
                    mAdapter.setNewData(listBeans)
                }
            }, Consumer {
                // Completion does not run after an error, so the loading indicator is hidden here.
                hideLoading()
                // Errors that are not ResponseThrowable are dropped without a message once the
                // loader is hidden.
                FetchErrorConsumer.accept(it)
            }, Action {
                hideLoading()
            })
    }

    /**
     * Builds one favorite request per id with state 0, so three selected rows mean three calls.
     */
    private fun delete(ids: ArrayList<Int>) {
        showLoading(LOADING_BLOCK_ALL)
        val service = RetrofitClient.instance.create(ApiService::class.java)
        val list = mutableListOf<Observable<BaseRequestBean>>()
        for (id in ids) {
            val params = hashMapOf<String, Int>().apply {
                this["id"] = id
                this["state"] = 0
            }
            list.add(service.favorite(params))
        }
        // Merge subscribes to all the requests at once; an error from any of them ends the stream
        // in handleError, so handleOnComplete and the reload never run.
        val observable = Observable.merge(list)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
        compositeDisposable.add(observable.subscribe(::handleResponse, ::handleError, ::handleOnComplete))
    }

    /**
     * The check's result is ignored here; each response can raise its own toast.
     */
    private fun handleResponse(response: BaseRequestBean) {
        checkResponseWithToast(response)
    }

    private fun handleError(error: Throwable) {
        hideLoading()
        ToastUtils.showLong(error.message)
    }

    /**
     * Runs only after every merged request has succeeded; fetch then shows the loader again.
     */
    private fun handleOnComplete() {
        hideLoading()
        EventBus.getDefault().post(PersonalEvent(PersonalEvent.UPDATE_PERSONAL_INFO))
        fetch()
    }

    private class FavoriteAdapter(
        private val activity: FavoriteActivity,
        layoutId: Int,
        data: List<FavoriteBean>
    ) : BaseQuickAdapter<FavoriteBean, BaseViewHolder>(layoutId, data) {

        override fun convert(helper: BaseViewHolder, item: FavoriteBean) {
            // reduce and plus are registered, but onItemChildClick acts only on rad_statu.
            helper.addOnClickListener(R.id.rad_statu)
            helper.addOnClickListener(R.id.reduce)
            helper.addOnClickListener(R.id.plus)

            if (item.selected) {
                helper.setBackgroundRes(R.id.rad_statu, R.drawable.select)
            } else {
                helper.setBackgroundRes(R.id.rad_statu, R.drawable.unselect)
            }
            // Uses the first product image, or an empty string when there is none, so Glide falls
            // back to the icon30 error drawable.
            val imageUrl = if (item.product.image.isNotEmpty()) item.product.image[0] else ""
            Glide.with(helper.itemView.context)
                .asDrawable()
                .apply(RequestOptions().error(R.drawable.icon30).centerCrop())
                .load(imageUrl)
                .into(helper.itemView.image)
            helper.itemView.tv_title.text = item.product.title
            helper.itemView.tv_price.text = item.product.price
            // Hides the capacity and count controls that come with the shared cart item layout.
            helper.itemView.tv_capacity.visibility = View.INVISIBLE
            helper.itemView.ll_count.visibility = View.GONE

            // Tapping anywhere else on the row opens the details screen for that product id.
            helper.itemView.setOnClickListener {
                DetailsActivity().open(activity, item.product.id)
            }
        }
    }

    /**
     * position indexes both mAdapter.data and listBeans because setNewData was given that same
     * list.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val listItem = mAdapter.data[position]
        when (view.id) {
            R.id.rad_statu -> listBeans[position].selected = !listItem.selected
        }
        adapter.notifyItemChanged(position)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels any delete requests still running when the screen closes.
        compositeDisposable.dispose()
    }

    /**
     * Shows a toast only for ResponseThrowable; every other error type is ignored.
     */
    private object FetchErrorConsumer: Consumer<Throwable> {
        override fun accept(e: Throwable) {
            if (e is ResponseThrowable) {
                ToastUtils.showShort(e.message)
            }
        }
    }
}
