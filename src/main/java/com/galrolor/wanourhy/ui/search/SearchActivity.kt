/*
 * Product search screen: a keyword typed in the title bar, or a category or hot keyword picked
 * from an end-side drawer, sends a listSearch request whose results fill a two-column product
 * grid. initView sets up the title bar, then the product grid, then the drawer, and the drawer
 * setup starts the category and hot-keyword requests. Each grid is backed by one of the three list
 * fields. Response handlers clear and refill that same list in place, then notify its adapter.
 * Every request shows the blocking loader first and hides it on error or completion.
 */
package com.galrolor.wanourhy.ui.search

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.DataBean
import com.galrolor.wanourhy.entity.ShoppingCategoryResponse
import com.galrolor.wanourhy.ui.DetailsActivity
import com.galrolor.wanourhy.utils.RetrofitClient
import com.trello.rxlifecycle2.LifecycleProvider
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import kotlinx.android.synthetic.main.activity_search.*

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

class SearchActivity : BaseActivity(), View.OnClickListener {

    /**
     * The adapters are built around these exact list objects, so the lists are only cleared and
     * refilled, never reassigned. Assigning a new list here would leave the adapter showing the
     * old one.
     */
    private var productList = arrayListOf<DataBean>()
    private var navList = arrayListOf<ShoppingCategoryResponse.ShoppingCategoryBean>()
    private var hotList = arrayListOf<String>()
    lateinit var productAdapter: BaseQuickAdapter<DataBean, BaseViewHolder>
    lateinit var navAdapter: BaseQuickAdapter<ShoppingCategoryResponse.ShoppingCategoryBean, BaseViewHolder>
    lateinit var hotAdapter: BaseQuickAdapter<String, BaseViewHolder>
    override fun getContentView(): Int {
        return R.layout.activity_search
    }

    override fun initView() {
        initTitleBar()
        initProduct()
        initNav()
    }

    private fun initProduct() {
        productAdapter =
            object : BaseQuickAdapter<DataBean, BaseViewHolder>(R.layout.item_product, productList) {
                override fun convert(holder: BaseViewHolder, item: DataBean) {
                    holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
                    holder.itemView.findViewById<TextView>(R.id.tv_price).text = item.price
                    // INVISIBLE rather than GONE hides the cart button but keeps its space in the
                    // cell.
                    holder.itemView.findViewById<LinearLayout>(R.id.img_shop_car).visibility =
                        View.INVISIBLE
                    // Only the first image is shown; a product without images loads nothing.
                    Glide.with(this@SearchActivity)
                        .load(item.image.getOrNull(0))
                        .into(holder.itemView.findViewById<AppCompatImageView>(R.id.image))
                    // The listener is set again on every bind, so a recycled cell always opens the
                    // product currently bound to it.
                    holder.itemView.setOnClickListener {
                        DetailsActivity().open(this@SearchActivity, item.id)
                    }
                }
            }
        recycler_product.adapter = productAdapter
        // Results use two columns; the category drawer uses three and the hot keywords four.
        recycler_product.layoutManager = GridLayoutManager(this, 2)
    }

    private fun initNav() {
        // Starts the category and hot-keyword requests, whose handlers fill navList and hotList,
        // the lists the adapters created next are built on.
        fetch()
        navAdapter =
            object :
                BaseQuickAdapter<ShoppingCategoryResponse.ShoppingCategoryBean, BaseViewHolder>(
                    R.layout.item_nav_layout,
                    navList
                ) {
                override fun convert(
                    holder: BaseViewHolder,
                    item: ShoppingCategoryResponse.ShoppingCategoryBean
                ) {
                    holder.itemView.findViewById<TextView>(R.id.tv_nav).text = item.name
                    holder.itemView.setOnClickListener {
                        // The drawer closes first, then the search runs by category id alone with
                        // an empty keyword; for example, category 7 sends ("", 7).
                        drawer_layout.closeDrawer(GravityCompat.END)
                        search("", type = item.id)
                    }
                }
            }
        nav_recycler.adapter = navAdapter
        nav_recycler.layoutManager = GridLayoutManager(this, 3)
        hotAdapter =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_hot, hotList) {
                override fun convert(holder: BaseViewHolder, item: String) {
                    holder.itemView.findViewById<TextView>(R.id.bt_search).text = item
                    // A hot keyword searches with the default type 0, the same as a typed keyword.
                    holder.itemView.setOnClickListener {
                        search(item)
                    }
                }
            }
        hot_recycler.adapter = hotAdapter
        hot_recycler.layoutManager = GridLayoutManager(this, 4)
    }

    private fun fetch() {
        // One loader covers both requests below. Whichever finishes first hides it, so it can
        // disappear while the other request is still running.
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance.create(ApiService::class.java).category()
            .compose(
                RxUtils.bindToLifecycle(
                    this@SearchActivity as LifecycleProvider<*>
                )
            ) //请求与View周期同步
            .compose(RxUtils.schedulersTransformer()) //线程调度
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                {
                    // Category data is shown without a response check, unlike the hot keywords
                    // below, which first pass through checkResponseWithToast.
                    navList.clear()
                    navList.addAll(it.data)
                    navAdapter.notifyDataSetChanged()
                }, {
                    // Errors hide the loader. Only ResponseThrowable messages are toasted; other
                    // errors end silently.
                    hideLoading()
                    if (it is ResponseThrowable) {
                        ToastUtils.showShort(it.message)
                    }
                }, {
                    hideLoading()
                }
            )
        RetrofitClient.instance.create(ApiService::class.java).getHotKw()
            .compose(
                RxUtils.bindToLifecycle(
                    this@SearchActivity as LifecycleProvider<*>
                )
            ) //请求与View周期同步
            .compose(RxUtils.schedulersTransformer()) //线程调度
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                { response ->
                    //onResult正常回调
                    if (checkResponseWithToast(response)) {
                        // Runs only when checkResponseWithToast returns true; otherwise the
                        // previous hot keywords stay on screen.
                        hotList.clear()
                        hotList.addAll(response.data)
                        hotAdapter.notifyDataSetChanged()
                    }
                }, {
                    hideLoading()
                    if (it is ResponseThrowable) {
                        ToastUtils.showShort(it.message)
                    }
                }, {
                    hideLoading()
                }
            )
    }

    /**
     * type defaults to 0 for keyword searches, while category taps pass the category id with an
     * empty keyword. Each successful response replaces the whole grid contents.
     */
    fun search(searchStr: String, type: Int? = 0) {
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance.create(ApiService::class.java)
            .listSearch(searchStr, type)
            .compose(
                RxUtils.bindToLifecycle(
                    this@SearchActivity as LifecycleProvider<*>
                )
            ) //请求与View周期同步
            .compose(RxUtils.schedulersTransformer()) //线程调度
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                {
                    productList.clear()
                    productList.addAll(it.data.data)
                    productAdapter.notifyDataSetChanged()
                    // Non-empty results hide the search-word panel. An empty result shows it again
                    // along with the no-data image. img_no_data is not hidden in this method, so
                    // after one empty search it stays visible for later searches.
                    if (it.data.data.size > 0) {
                        ll_search_word.visibility = View.GONE
                    } else {
                        ll_search_word.visibility = View.VISIBLE
                        img_no_data.visibility = View.VISIBLE
                    }
                }, {
                    hideLoading()
                    if (it is ResponseThrowable) {
                        ToastUtils.showShort(it.message)
                    }
                }, {
                    hideLoading()
                }
            )
    }


    private fun initTitleBar() {
        // The left button closes the screen; other title bar actions are ignored.
        titlebar.setListener { v, action, extra ->
            if (action == CommonTitleBar.ACTION_LEFT_BUTTON) {
                finish()
            }
        }
        titlebar.rightCustomView.setOnClickListener(this)
        titlebar.centerCustomView.findViewById<ImageView>(R.id.imgSearch).setOnClickListener(this)
        titlebar.centerCustomView.findViewById<EditText>(R.id.keywords)
            .setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

                    // Enter produces both a down and an up event, so acting only on ACTION_DOWN
                    // runs the search once per press.
                    if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_DOWN == event.action) {
                        this@SearchActivity.search(
                            titlebar.centerCustomView.findViewById<EditText>(
                                R.id.keywords
                            ).text.toString()
                        )
                    }
                    // Returning false leaves the key unconsumed, so the EditText still receives
                    // it.
                    return false
                }

            })

        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // The status bar colour is switched with false while the drawer is open and back with
            // true once it closes.
            override fun onDrawerOpened(drawerView: View) {
                setStatusBarColor(false)
            }

            override fun onDrawerClosed(drawerView: View) {
                setStatusBarColor(true)
            }

            override fun onDrawerStateChanged(newState: Int) {
            }

        })
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by equality against the title bar views, looking up the search
        // icon again on each click. The right view opens the drawer, and the icon searches the
        // current text just as Enter does.
        when (v) {
            titlebar.rightCustomView -> {
                drawer_layout.openDrawer(GravityCompat.END)
            }
            titlebar.centerCustomView.findViewById<ImageView>(R.id.imgSearch) -> {
                search(
                    titlebar.centerCustomView.findViewById<EditText>(
                        R.id.keywords
                    ).text.toString()
                )
            }
        }
    }
}
