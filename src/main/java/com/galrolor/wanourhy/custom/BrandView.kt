/*
 * Bottom sheet dialog that loads a category list from the server and reports which one the user
 * picks. initView wires the two close views and calls fetch, which runs the request on an io
 * thread and delivers the result on the main thread. handleResponse checks the result, replaces
 * listData and has initData build the adapter and RecyclerView. Tapping a row's button passes that
 * category's id and name to the listener, then dismisses. One CompositeDisposable, created in
 * initView, holds the subscription; handleError and onDestroy dispose it.
 */
package com.galrolor.wanourhy.custom

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.content.DialogInterface
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseDialog
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.Category
import com.galrolor.wanourhy.entity.CategoryListResponse
import com.galrolor.wanourhy.utils.RetrofitClient
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import me.goldze.mvvmhabit.utils.ToastUtils

class BrandView : BaseDialog, View.OnClickListener {

    /**
     * Replaced as a whole in handleResponse; the adapter is built around whichever list is here at
     * that moment.
     */
    var listData: MutableList<Category> = mutableListOf()

    /**
     * Gets the tapped category's id and name; only the one-argument constructor sets it.
     */
    private var listener: ((type: Int, txt: String) -> Unit)? = null
    /**
     * Created in initView before fetch adds to it; disposed on error and in onDestroy.
     */
    private lateinit var compositeDisposable: CompositeDisposable

    /**
     * Assigned only in initData, so it exists only after a response passes the check.
     */
    lateinit var adapter: BaseQuickAdapter<Category, BaseViewHolder>


    /**
     * Used when the system recreates the dialog; with no listener, tapping an item just closes it.
     */
    constructor()

    /**
     * Delegates to the no-argument constructor, then only stores the callback.
     */
    constructor(
        listener: (type: Int, txt: String) -> Unit
    ) : this() {
        this.listener = listener
    }


    companion object {

        /**
         * Shows a new instance under the tag "SpecificationView" with the given callback.
         */
        fun openDialog(
            fragmentManager: FragmentManager,
            listen: (type: Int, txt: String) -> Unit
        ) {
            val dialog = BrandView(listen)
            dialog.show(fragmentManager, "SpecificationView")
        }
    }

    /**
     * Matches v by identity against the views looked up now; both span and tvCancel close the
     * dialog, and any other view is ignored.
     */
    override fun onClick(v: View) {
        when (v) {
            view!!.findViewById<TextView>(R.id.span) -> dismiss()
            view!!.findViewById<AppCompatImageView>(R.id.tvCancel) -> dismiss()
        }
    }

    /**
     * Runs on each start, so the transparent background, bottom gravity, full width and slide
     * animation are reapplied every time the dialog becomes visible.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog!!.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val metrics = DisplayMetrics()
        if (activity != null && activity!!.windowManager != null) {
            activity!!.windowManager.defaultDisplay?.getMetrics(metrics)
        }
        // If the window is null, every attribute step below is skipped and the dialog keeps its
        // default layout.
        val attributes = window?.attributes
        attributes?.gravity = Gravity.BOTTOM
        attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes?.windowAnimations = R.style.BottomDialogAnimation
        // Assigning the attributes back is what makes the window apply the changes.
        window?.attributes = attributes
    }

    override fun initView() {
        super.initView()
        compositeDisposable = CompositeDisposable()

        view!!.findViewById<AppCompatImageView>(R.id.tvCancel).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.span).setOnClickListener(this)


        // Runs once per initView call, so each time the view is set up, a new request is made.
        fetch(RetrofitClient.instance.create(ApiService::class.java).getCategory())
    }

    /**
     * Shows loading here; each of the two handlers hides it, so loading ends on either success or
     * error.
     */
    private fun fetch(api: Observable<CategoryListResponse>) {

        showLoading()
        // ambArray with a single source just mirrors that source. subscribeOn moves the network
        // call onto an io thread, and observeOn delivers results on the main thread, where the
        // handlers touch views.
        val fetch: Observable<CategoryListResponse> = Observable.ambArray(api)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())

        // Kept in the composite so that onDestroy can cancel a request that is still in flight.
        compositeDisposable.add(
            fetch.subscribe(
                { response -> handleResponse(response) },
                { error -> handleError(error) }
            )
        )
    }

    private fun handleResponse(response: CategoryListResponse) {
        hideLoading()
        // On a failed check the method returns early: loading is already hidden, and listData and
        // the list view stay as they were.
        if (!checkResponseWithToast(response)) {
            return
        }
        listData = response.data.toMutableList()

        initData()
    }

    /**
     * Creates a fresh adapter on each call and then attaches it and a vertical LinearLayoutManager
     * to the RecyclerView.
     */
    private fun initData() {
        adapter = object :
            BaseQuickAdapter<Category, BaseViewHolder>(
                R.layout.item_brand_content, listData
            ) {
            override fun convert(
                helper: BaseViewHolder,
                item: Category
            ) {
                helper.itemView.findViewById<TextView>(R.id.tv_brand).text = item.name
                // Falls back to icon30 when the image fails to load.
                Glide.with(context!!).load(item.image).apply(RequestOptions().error(R.drawable.icon30)).into(
                    helper.itemView.findViewById<CircleImageView>(R.id.image)
                )
                // The click listener is set again on every bind, so a recycled row always reports
                // the item it currently shows.
                helper.itemView.findViewById<Button>(R.id.bt_operation)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            listener?.invoke(item.id, item.name)
                            dismiss()
                        }
                    })
            }

        }
        // Shown in place of rows when listData is empty.
        adapter.emptyView = LayoutInflater.from(context!!).inflate(R.layout.empty_view, null)

        view!!.findViewById<RecyclerView>(R.id.recycler).adapter = adapter

        view!!.findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(context!!)
    }

    private fun handleError(error: Throwable) {
        // Disposes the whole composite; under RxJava, anything added to it later is disposed at
        // once.
        compositeDisposable.dispose()
        hideLoading()

        ToastUtils.showLong(error.message)
    }

    override fun onDismiss(dialog: DialogInterface) {
        setSoftKeyBoard(false, null)
        setCloseSoftKeyBoard(true)
        super.onDismiss(dialog)
    }


    override fun getContentView(): Int {
        return R.layout.dialog_cartory_layout
    }

    /**
     * Cancels any pending request so that its handlers never run after the dialog is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
