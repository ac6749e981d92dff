/*
 * Shows a two-column grid of products of one type, fetched page by page from ApiService.list using
 * the current sort type, price order and page. Pull-to-refresh and sort taps reset to page 1 and
 * replace the list, while load-more appends the next page. Every path runs through fetch, which
 * fills the productList that the adapter was built on and then notifies the adapter. initView sets
 * up the list, title bar and refresh listeners and ends by starting the first refresh; sort taps
 * are wired in onResume.
 */
package com.galrolor.wanourhy.ui.product

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.config.Consts
import com.galrolor.wanourhy.custom.SpecificationView
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.DataBean
import com.galrolor.wanourhy.entity.ProductResponse
import com.galrolor.wanourhy.ui.DetailsActivity
import com.galrolor.wanourhy.ui.search.SearchActivity
import com.galrolor.wanourhy.utils.RetrofitClient
import com.galrolor.wanourhy.widgets.SortView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import unnamed.BaseFragment

class ProductFragment() : BaseFragment() {
    // Kept in the arguments, so a fragment that the system recreates lists the same type.
    val type: Int get() = requireArguments().getInt(Consts.GOODS_TYPE)

    /**
     * The no-argument primary constructor is kept for recreation; this one only fills the
     * arguments that type reads.
     */
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt(Consts.GOODS_TYPE, type) }
    }

    override fun getContentView(): Int  = R.layout.fragment_product
    /**
     * Sort type sent to list. It starts at 0 and then takes whatever SortView reports; value 2 is
     * the one whose repeated taps flip priceOrder.
     */
    private var curSortType = 0
    private var productList = arrayListOf<DataBean>()
    /**
     * Only ever flipped between 1 and 2, and it keeps its value when the sort type changes.
     */
    private var priceOrder = 1 // 1,2
    /**
     * 1-based page for the next request: refresh resets it to 1, load-more advances it, and a
     * failed fetch moves it back.
     */
    private var page = 1
    lateinit var adapter: BaseQuickAdapter<DataBean, BaseViewHolder>

    override fun initView() {
        super.initView()

        // The adapter holds productList itself, so fetch changes that list in place and then only
        // needs notifyDataSetChanged.
        adapter = object : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_product, productList) {
            override fun convert(holder: BaseViewHolder, item: DataBean) {
                holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
                holder.itemView.findViewById<TextView>(R.id.tv_price).text = item.price
                holder.itemView.findViewById<LinearLayout>(R.id.img_shop_car).setOnClickListener {
                    // Opens the specification dialog for this item's id in shopping-cart mode,
                    // hosted by the child fragment manager.
                    SpecificationView().openDialog(childFragmentManager, item.id, SpecificationView.TYPE_SHOP_CAR)
                }
                // Only the first image is shown; an empty image list loads nothing.
                Glide.with(context!!).load(item.image.getOrNull(0)).into(holder.itemView.findViewById<AppCompatImageView>(R.id.image))
                // A tap elsewhere on the card opens the details screen for the item's id.
                holder.itemView.setOnClickListener {
                    DetailsActivity().open(activity!!, item.id)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(context, 2)
        // The centre and right title-bar views both open search.
        requireView().findViewById<CommonTitleBar>(R.id.titlebar).centerCustomView.setOnClickListener {
            SearchActivity().openActivity(context!!)
        }
        requireView().findViewById<CommonTitleBar>(R.id.titlebar).rightCustomView.setOnClickListener {
            SearchActivity().openActivity(context!!)
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            // Page advances before the request and is rolled back on failure, so a retry after an
            // error asks for the same page.
            page += 1
            fetch()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            page = 1
            fetch()
        }
        // autoRefresh fires the refresh listener above, so page 1 loads as soon as the view is
        // ready.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<SortView>(R.id.sort_view).onSort(object : SortView.Callback {
            override fun onClick(sortType: Int) {
                // Example: with sort 2 active and priceOrder 1, tapping 2 sets priceOrder to 2,
                // and tapping it again sets it back to 1. Switching from sort 0 to 2 keeps the
                // earlier priceOrder. Every tap then reloads from page 1.
                if (curSortType == 2 && sortType == 2) {
                    priceOrder = if (priceOrder == 1) 2 else 1
                }
                curSortType = sortType
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        })
    }

    private fun fetch() {

        RetrofitClient.instance
            .create(ApiService::class.java)
            .list(type, curSortType, priceOrder, page)
            .compose(RxUtils.bindToLifecycle(context!!))//请求与View周期同步
            .compose(RxUtils.schedulersTransformer())//线程调度
            .compose(RxUtils.exceptionTransformer())//网络错误的异常转换, 这里可以换成自己的ExceptionHandle
            .subscribe(
                Consumer { o ->
                    val response = o as ProductResponse
                    // If the response fails this check, the list is left as it was.
                    if (checkResponseWithToast(response)) {
                        // Page 1 comes from a refresh or a sort change, so it replaces the list
                        // instead of appending to it.
                        if (page == 1) {
                            productList.clear()
                        }

                        // An empty page tells the refresh layout that no more data follows; adding
                        // the empty result afterwards changes nothing.
                        if (response.data.data.isEmpty()) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                .finishLoadMoreWithNoMoreData()
                        }

                        productList.addAll(response.data.data)
                        adapter.notifyDataSetChanged()
                    }
                },
                Consumer { e ->
                    if (page > 1) page -= 1
                    // Both indicators end as failed, and only ResponseThrowable errors show a
                    // toast; any other error ends without a message.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                    }
                    if (e is ResponseThrowable) {
                        ToastUtils.showShort(e.message)
                    }


                },
                Action {
                    // On normal completion both indicators end as successful.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.let {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    }

                })
    }

    override fun onStop() {
        super.onStop()
        // Stopping the fragment ends any refresh or load-more animation that is still running.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }
}
