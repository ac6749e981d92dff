/*
 * Shows a sheet pinned to the bottom of the screen that lists dealers fetched through
 * getDealerList and lets the user pick one. initView creates the CompositeDisposable, wires the
 * close controls and starts fetch. The response arrives on the main thread, where handleResponse
 * stores the data and initData builds the list adapter. Tapping a row's bt_operation passes that
 * row's position to the listener, posts a PickEvent carrying the dealer's user_id on the default
 * EventBus, and closes the dialog.
 */
package com.galrolor.wanourhy.custom

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseDialog
import com.galrolor.wanourhy.config.PickEvent
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.entity.DealerData
import com.galrolor.wanourhy.entity.DealerListBean
import com.galrolor.wanourhy.utils.RetrofitClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.dialog_self_layout.view.*
import kotlinx.android.synthetic.main.item_dealer_content.view.*

import org.greenrobot.eventbus.EventBus

import me.goldze.mvvmhabit.utils.ToastUtils

class SelfView : BaseDialog, View.OnClickListener {

    /**
     * Only the one-argument constructor sets this; a dialog the system recreates with the
     * no-argument constructor has none, and a row click then only posts the PickEvent.
     */
    private var listener: ((Int) -> Unit)? = null
    companion object {

        fun openDialog(

            fragmentManager: FragmentManager,
            listen: (Int) -> Unit,
        ) {
            val dialog = SelfView(listen)
            dialog.show(fragmentManager, "SpecificationView")
        }
    }

    constructor()

    constructor(listener: (Int) -> Unit) {
        this.listener = listener

    }

    override fun onClick(v: View?) {
        when (v) {
            // These three controls only close the dialog; a pick happens only through a row's
            // button.
            view!!.tv_submit, view!!.span, view!!.tvCancel -> dismiss()

        }
    }

    override fun onStart() {
        super.onStart()
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        val window = dialog!!.window
        // A transparent window background leaves only the inflated layout's own drawing visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Every step is null-safe, so if the dialog has no window, none of these attributes are
        // applied.
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.windowAnimations = R.style.BottomDialogAnimation
        window?.attributes = params
    }

    override fun getContentView() = R.layout.dialog_self_layout
    /**
     * Starts empty and is replaced only by a successful response.
     */
    var listData:List<DealerData> = ArrayList()
    override fun initView() {
        super.initView()
        // Must be created before fetch adds to it, and onDestroy also reads it, so initView has to
        // run first.
        compositeDisposable = CompositeDisposable()
        view!!.tvCancel.setOnClickListener(this)
        view!!.tv_submit.setOnClickListener(this)
        view!!.span.setOnClickListener(this)
        fetch(RetrofitClient.instance.create(ApiService::class.java).getDealerList())
    }
    private fun fetch(api: Observable<DealerListBean>) {
        showLoading()
        // ambArray over a single source simply mirrors that source. subscribeOn runs the request
        // on the io scheduler, and observeOn delivers both handlers on the main thread.
        compositeDisposable.add(
            Observable.ambArray(api)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    this::handleResponse,
                    this::handleError
                )
        )
    }

    private fun handleResponse(response: DealerListBean) {
        hideLoading()
        // On a rejected response, the loading indicator is hidden but no adapter is built, so the
        // recycler stays without an adapter.
        if (!checkResponseWithToast(response))
            return
        listData = response.data
        initData()
    }
    lateinit var adapter: BaseQuickAdapter<DealerData, BaseViewHolder>
    /**
     * A new adapter is built for each successful response; when listData is empty, the list shows
     * the empty_view layout instead of rows.
     */
    private fun initData() {
        adapter =object:BaseQuickAdapter<DealerData, BaseViewHolder>(R.layout.item_dealer_content
            ,listData){
            override fun convert(helper: BaseViewHolder, item: DealerData) {
                helper.itemView.tv_name.text = item.name
                helper.itemView.tv_phone.text = "电话："+item.phone
                helper.itemView.bt_operation.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // layoutPosition is the row's current position in the list, for example 2
                        // for the third row.
                        listener?.invoke(helper.layoutPosition)
                        // The event carries the item's user_id, which does not depend on the row's
                        // position.
                        EventBus.getDefault().post(PickEvent(item.user_id))
                        dismiss()
                    }

                })
            }

        }
        adapter.setEmptyView(LayoutInflater.from(context).inflate(R.layout.empty_view, null))
        view!!.recycler.adapter = adapter
        view!!.recycler.layoutManager = LinearLayoutManager(context)
    }

    private fun handleError(error: Throwable) {
        // Disposing the container cancels every subscription it holds, and anything added to it
        // afterwards is disposed at once.
        compositeDisposable.dispose()
        hideLoading()
        ToastUtils.showLong(error.message)
    }

    override fun onDismiss(dialog: DialogInterface) {
        setSoftKeyBoard(false, null)
        setCloseSoftKeyBoard(true)
        super.onDismiss(dialog)
    }

    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * Disposing here stops a response that arrives after destruction from reaching handleResponse
     * or handleError.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
