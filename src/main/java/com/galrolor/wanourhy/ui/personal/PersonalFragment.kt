/*
 * Shows the signed-in user's profile screen: it loads the user record from the server, fills the
 * avatar, counts and registration time, and sends taps on to other screens. initView registers the
 * fragment on the default EventBus, wires click handlers and calls fetch. fetch stores the user id
 * and admin flag, then hands the record to initDataView, which also picks which
 * distributor-related views show from the user's type. An UPDATE_PERSONAL_INFO event runs fetch
 * again while the view exists. The scan icon asks for storage and camera permissions and opens a
 * QR capture screen; onActivityResult then passes the scanned string to binding, which posts it to
 * the server and shows the reply message.
 */
package com.galrolor.wanourhy.ui.personal

import android.Manifest.permission
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.AppApplication
import com.galrolor.wanourhy.config.Consts
import com.galrolor.wanourhy.config.PersonalEvent
import com.galrolor.wanourhy.custom.CircleImageView
import com.galrolor.wanourhy.custom.ImageDialog
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.BaseDataBean
import com.galrolor.wanourhy.entity.PersonBean
import com.galrolor.wanourhy.entity.PersonBeanResponse
import com.galrolor.wanourhy.store.PreferenceUtil
import com.galrolor.wanourhy.ui.AddressActivity
import com.galrolor.wanourhy.ui.WithdrawActivity
import com.galrolor.wanourhy.ui.balance.BalanceActivity
import com.galrolor.wanourhy.ui.coupon.CouponActivity
import com.galrolor.wanourhy.ui.distribution.ApplyActivity
import com.galrolor.wanourhy.ui.distribution.MySubordinatesActivity
import com.galrolor.wanourhy.ui.favorite.FavoriteActivity
import com.galrolor.wanourhy.ui.order.ui.OrderActivity
import com.galrolor.wanourhy.ui.search.SearchFaHuoActivity
import com.galrolor.wanourhy.utils.ImageBase64Utils
import com.galrolor.wanourhy.utils.OnMultiClickListener
import com.galrolor.wanourhy.utils.PublicMethod
import com.galrolor.wanourhy.utils.RetrofitClient
import com.galrolor.wanourhy.utils.TimeUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.uuzuche.lib_zxing.activity.CaptureActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.BaseFragment
import unnamed.ToastUtil

/**
 * The fragment is its own click listener for most tappable views, and onClick tells them apart by
 * comparing identity with a fresh findViewById lookup on the current root view.
 */
class PersonalFragment : BaseFragment(), View.OnClickListener {

    override fun initView() {
        super.initView()

        // The isRegistered check matters because initView can run again for a recreated view while
        // the registration from the first run lasts until onDestroy, and EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // onClick has no branch for img_code or img_avatar; img_code gets its own listener later
        // in initDataView, which replaces this one.
        requireView().findViewById<ImageView>(R.id.img_code).setOnClickListener(this)
        requireView().findViewById<CircleImageView>(R.id.img_avatar).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.coupon_ll).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.out).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.mingxi).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_address).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_unpaid).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_unshipped).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_un_receiving).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_uncomment).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_all_order).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_connect_service).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_person_info).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_my_subordinates).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_favorite).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_search_send).setOnClickListener(this)
        // The settings icon sits inside the title bar's right custom view, so it is reached
        // through rightCustomView and not directly from the fragment's root.
        requireView().findViewById<CommonTitleBar>(R.id.titlebar)
            .rightCustomView.findViewById<ImageView>(R.id.image_setting).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_apply).setOnClickListener(this)

        // Because fetch is called from initView, a view recreated from the back stack reloads the
        // profile from the server.
        fetch()
    }

    /**
     * Shows the loading overlay and requests the user info. On success it saves user_id in
     * preferences and is_admin on the application before filling the views. The overlay is hidden
     * by the error handler or by the completion handler, the third lambda passed to subscribe.
     */
    private fun fetch() {
        showFragmentLoading()
        RetrofitClient.instance.create(ApiService::class.java).getGetUserInfo()
            .compose(RxUtils.bindToLifecycle(requireContext()))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe({ o: Any? ->
                val beanResponse =
                    o as PersonBeanResponse
                // The id is saved in its string form, so a user_id of 42 is stored as "42".
                PreferenceUtil.saveUserId(beanResponse.data.user_id.toString())
                AppApplication.instance.isAdmin = beanResponse.data.is_admin
                initDataView(beanResponse.data)
            }, { e: Throwable ->
                hideFragmentLoading()
                ToastUtils.showShort(e.message)
            }) { hideFragmentLoading() }
    }

    /**
     * Copies the PersonBean fields into the views and sets the visibility that depends on type; it
     * reads the fragment's view and context, so it must run while the view exists.
     */
    private fun initDataView(data: PersonBean) {
        // When the avatar string decodes to a bitmap it is loaded directly; otherwise it is
        // treated as a path relative to the server address from RetrofitClient.ip.
        val bitmap = ImageBase64Utils.base64ToBitmap(data.avatar.toString())
        if (bitmap != null) {
            Glide.with(requireContext())
                .asBitmap()
                .apply(RequestOptions().error(requireContext().getDrawable(R.drawable.avatar_def)))
                .load(bitmap)
                .into(requireView().findViewById<CircleImageView>(R.id.img_avatar))
        } else {
            // The avatar string and RetrofitClient.ip are joined as they are, with no separator
            // added, so one of them must supply any slash; if the load fails, avatar_def is shown
            // instead.
            Glide.with(requireContext())
                .asBitmap()
                .apply(RequestOptions().error(requireContext().getDrawable(R.drawable.avatar_def)))
                .load(RetrofitClient.ip + data.avatar)
                .into(requireView().findViewById<CircleImageView>(R.id.img_avatar))
        }
        requireView().findViewById<TextView>(R.id.nick_name).text = data.nickname
        // p_count, coupon_count and favorite_num are shown as their toString values with no
        // formatting, so a count of 3 shows "3".
        requireView().findViewById<TextView>(R.id.tv_p_count).text = data.p_count.toString()
        requireView().findViewById<TextView>(R.id.tv_coupon_count).text = data.coupon_count.toString()
        requireView().findViewById<TextView>(R.id.tv_favorite_count).text = data.favorite_num.toString()
        // createtime goes through TimeUtils.ms2Date, and the result fills the create_time format
        // string.
        requireView().findViewById<TextView>(R.id.tv_register_time).text =
            getString(R.string.create_time, TimeUtils.ms2Date(data.createtime))
        // This listener is built again on every fetch, so it holds the qr_code from the latest
        // response.
        requireView().findViewById<ImageView>(R.id.img_code).setOnClickListener {
            // The qr_code string is passed with the IMAGE_BASE64 tag, so the dialog is told the
            // string holds image data rather than a link.
            ImageDialog.openDialog(childFragmentManager, data.qr_code.toString(), ImageDialog.IMAGE_BASE64)
        }
        // The type is also stored on AppApplication.instance, so any code reading that field sees
        // the most recently fetched value.
        AppApplication.instance.type = data.type
        // Type 0 hides the QR code and subordinates entry. Any other value hides the scan icon and
        // the apply entry. Each branch shows the other views again, so a later refetch that
        // changes the type shows the right ones.
        if (data.type == 0) {
            //不是分销员
            requireView().findViewById<ImageView>(R.id.img_code).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_my_subordinates).visibility = View.GONE
            requireView().findViewById<CommonTitleBar>(R.id.titlebar)
                .rightCustomView.findViewById<ImageView>(R.id.image_scan).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_apply).visibility = View.VISIBLE
        } else {
            //是分销员
            requireView().findViewById<CommonTitleBar>(R.id.titlebar)
                .rightCustomView.findViewById<ImageView>(R.id.image_scan).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_apply).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_code).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_my_subordinates).visibility = View.VISIBLE
        }
        // TextView only runs marquee scrolling for a selected view, so setting isSelected lets the
        // nickname scroll when the layout asks for a marquee.
        requireView().findViewById<TextView>(R.id.nick_name).isSelected = true
        // A new OnMultiClickListener is set on the scan icon on each fetch, replacing the previous
        // one.
        requireView().findViewById<CommonTitleBar>(R.id.titlebar)
            .rightCustomView.findViewById<ImageView>(R.id.image_scan).setOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // RxPermissions emits one combined result for the three permissions, true only
                // when all are granted, so denying any of them leaves the tap with no effect.
                RxPermissions(this@PersonalFragment)
                    .request(
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.READ_EXTERNAL_STORAGE,
                        permission.CAMERA
                    )
                    .subscribe { granted: Boolean ->
                        if (granted) {
                            // Consts.REQUEST_CODE ties the capture result back to
                            // onActivityResult, which only acts on that code.
                            startActivityForResult(
                                Intent(
                                    requireContext(),
                                    CaptureActivity::class.java
                                ), Consts.REQUEST_CODE
                            )
                        }
                    }
            }
        })
    }

    /**
     * Each branch compares the tapped view by identity with a view looked up again from the
     * current root. A new Intent is made on every call, but only the withdraw and balance branches
     * use it.
     */
    override fun onClick(view: View) {
        val intent = Intent()
        if (view === requireView().findViewById<View>(R.id.coupon_ll)) {//优惠卷
            CouponActivity.open(requireContext(), CouponActivity.MY_COUPON)
        } else if (view === requireView().findViewById<View>(R.id.out)) {//提现
            intent.setClass(requireContext(), WithdrawActivity::class.java)
            startActivity(intent)
        } else if (view === requireView().findViewById<View>(R.id.mingxi)) {//余额明细
            intent.setClass(requireContext(), BalanceActivity::class.java)
            startActivity(intent)
        } else if (view === requireView().findViewById<View>(R.id.ll_address)) {//地址
            AddressActivity().open(requireContext(), resources.getString(R.string.address_title_change))
        } else if (view === requireView().findViewById<View>(R.id.ll_all_order)) {//所有订单
            // The order screen opens on a tab index, as the branch comments mark: 0 all orders, 1
            // unpaid, 2 awaiting shipment, 3 awaiting receipt, 4 awaiting review.
            OrderActivity().open(requireContext(), 0)
        } else if (view === requireView().findViewById<View>(R.id.ll_unpaid)) {//未支付订单
            OrderActivity().open(requireContext(), 1)
        } else if (view === requireView().findViewById<View>(R.id.ll_unshipped)) {//待发货
            OrderActivity().open(requireContext(), 2)
        } else if (view === requireView().findViewById<View>(R.id.ll_un_receiving)) {//未收货
            OrderActivity().open(requireContext(), 3)
        } else if (view === requireView().findViewById<View>(R.id.ll_uncomment)) {//未评价
            OrderActivity().open(requireContext(), 4)
        } else if (view === requireView().findViewById<View>(R.id.ll_person_info)) {//个人信息
            PersonInfoActivity().open(requireContext())
        } else if (view === requireView().findViewById<View>(R.id.ll_favorite)) {//我的收藏
            FavoriteActivity().openActivity(requireContext())
        } else if (view === requireView().findViewById<CommonTitleBar>(R.id.titlebar)
                .rightCustomView.findViewById<View>(R.id.image_setting)
        ) {//设置
            // The settings icon is matched through the same title bar custom view path that
            // initView used to attach the listener.
            SettingActivity().openActivity(requireContext())
        } else if (view === requireView().findViewById<View>(R.id.ll_connect_service)) {//联系客服
            PublicMethod.tel(requireContext(), Consts.ONLINE_SERVICE)
        } else if (view === requireView().findViewById<View>(R.id.ll_my_subordinates)) {//我的下级
            MySubordinatesActivity().openActivity(requireContext())
        } else if (view === requireView().findViewById<View>(R.id.ll_apply)) {//申请
            ApplyActivity().openActivity(requireContext())
        } else if (view === requireView().findViewById<View>(R.id.ll_search_send)) {//搜索快递
            SearchFaHuoActivity().openActivity(requireContext())
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so fetch can show the loading overlay
     * and later update views from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateInfo(personalEvent: PersonalEvent) {
        // Other PersonalEvent messages are ignored; only this exact string reloads the profile.
        // Without a view (the fragment on the back stack) there is nothing to update.
        if (personalEvent.message == PersonalEvent.UPDATE_PERSONAL_INFO && view != null) {
            fetch()
        }
    }

    /**
     * Posts the scanned code to the server's binding call. On success the reply is cast to
     * BaseDataBean, and its msg is shown only when checkResponseWithToast returns true. On error,
     * only a ResponseThrowable is shown; any other error just clears the loading overlay.
     */
    private fun binding(code: String) {
        showFragmentLoading()
        RetrofitClient.instance.create(ApiService::class.java).binding(code)
            .compose(RxUtils.bindToLifecycle(requireContext()))
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .subscribe(
                { o: Any ->
                    val dataBean = o as BaseDataBean
                    if (checkResponseWithToast(o)) {
                        ToastUtil.showToast(requireContext(), dataBean.msg)
                    }
                },
                { e: Throwable ->
                    hideFragmentLoading()
                    if (e is ResponseThrowable) {
                        ToastUtils.showShort(e.message)
                    }
                }
            ) { hideFragmentLoading() }
    }

    override fun getContentView(): Int {
        return R.layout.fragment_personal
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering in onDestroy rather than onDestroyView keeps the fragment subscribed while
        // its view is gone; updateInfo skips events until the view is back.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Nothing happens for other request codes, for a null Intent, or when the Intent carries no
     * extras.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Consts.REQUEST_CODE) {
            if (data == null) return
            val bundle = data.extras
            if (bundle != null) {
                // result_type: 1 = scan succeeded, 2 = scan failed
                if (bundle.getInt("result_type") == 1) {
                    val result = bundle.getString("result_string")
                    binding(result!!)
                } else if (bundle.getInt("result_type") == 2) {
                    // Any result_type other than 1 or 2, including a missing key that getInt reads
                    // as 0, falls through both branches and does nothing.
                    Toast.makeText(context, "解析二维码失败", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    companion object {
        private const val TAG = "PersonalFragment"
    }
}
