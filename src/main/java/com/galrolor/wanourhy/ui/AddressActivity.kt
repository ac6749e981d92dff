/*
 * Shows and edits one delivery address and saves it to the server. On start, fetch sends two
 * separate requests. The address list fills the form from its first entry. The area tree becomes a
 * three-level province, city and district picker. Picking a district sets address_id and the city
 * text. Saving first runs check, which must return "" before change sends the form to editAddress.
 * After a successful save, change posts BaseEvent.UPDATE_ADDRESS on EventBus. addressRecordId and
 * address_id are shared across these steps, and 999999 means the value is not set yet.
 */
package com.galrolor.wanourhy.ui

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.lljjcoder.Interface.OnCustomCityPickerItemClickListener
import com.lljjcoder.bean.CustomCityData
import com.lljjcoder.citywheel.CustomConfig
import com.lljjcoder.style.citycustome.CustomCityPicker
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.BaseActivity
import com.galrolor.wanourhy.base.LOADING_BLOCK_ALL
import com.galrolor.wanourhy.config.BaseEvent
import com.galrolor.wanourhy.data.ApiService
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.entity.AddressBean
import com.galrolor.wanourhy.entity.AreaBeanResponse
import com.galrolor.wanourhy.entity.Province
import com.galrolor.wanourhy.utils.RetrofitClient
import com.trello.rxlifecycle2.LifecycleProvider

import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

import org.greenrobot.eventbus.EventBus

import unnamed.ToastUtil

class AddressActivity : BaseActivity() {
    private lateinit var customCityPicker: CustomCityPicker
    /**
     * Stays 999999 until initDataView loads an existing record, and while it does, change() leaves
     * "id" out of the request.
     */
    private var addressRecordId: Int = 999999
    /**
     * Is set by initDataView or by a picker selection, and both also fill the city text that
     * check() requires. So a form that passes check() normally carries a real address_id.
     */
    private var address_id: Int = 999999
    private var titleStr: String = ""
    private val mProvinceListData = ArrayList<CustomCityData>()
    private val TITLE_ADDRESS = "address_title"

    override fun getContentView(): Int {
        return R.layout.activity_address
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.address_back).setOnClickListener {
            finish()
        }
        customCityPicker = CustomCityPicker(this)

        findViewById<LinearLayout>(R.id.choose_city_ll).setOnClickListener {
            setSoftKeyboard()
            customCityPicker.showCityPicker()
        }
        // The `!!` throws if the title extra is missing, so start this screen through open(),
        // which always puts it.
        titleStr = intent.getStringExtra(TITLE_ADDRESS)!!
        findViewById<TextView>(R.id.tv_title).text = titleStr
        setStatusBarColor(false)
        fetch()
        findViewById<TextView>(R.id.address_save).setOnClickListener {
            setSoftKeyboard()

            // check() returns "" when every field is filled, and otherwise returns the message for
            // the first empty field.
            val message = check()
            if (message == "") {

                change()

            } else {
                ToastUtil.showToast(this@AddressActivity, message)
            }

        }

    }

    /**
     * Fields are tested in a fixed order: recipient, phone, city, then detail address. Only the
     * first empty one is reported. For example, if the phone and detail fields are both empty,
     * only "请输入联系电话" is returned.
     */
    private fun check(): String {
        var message = ""
        if (findViewById<EditText>(R.id.et_rec_people).text.toString() == "") {
            message = "请输入收货人"

        } else if (findViewById<EditText>(R.id.et_rec_phone).text.toString() == "") {
            message = "请输入联系电话"
        } else if (findViewById<TextView>(R.id.choose_city_tx).text.toString() == "") {
            message = "请选择城市"
        } else if (findViewById<EditText>(R.id.et_detail_address).text.toString() == "") {
            message = "请输入详细地址"
        }
        return message
    }

    /**
     * Is assigned only when the address request succeeds with at least one entry, so read it only
     * after that point.
     */
    private lateinit var curAddressBean: AddressBean.Data

    private fun fetch() {
        // Both requests show the blocking loader. Each stream calls hideLoading in its error and
        // completion callbacks, but not in its success callback.
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance
            .create(ApiService::class.java)
            .getGetAddress()
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer()) //线程调度
            .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换, 这里可以换成自己的ExceptionHandle
            .subscribe(
                { response ->
                    if (checkResponseWithToast(response) && response.data.isNotEmpty()) {
                        // Only the first returned address fills the form, and any later entries
                        // are ignored.
                        curAddressBean = response.data[0]
                        initDataView(curAddressBean)
                    }

                },
                { throwable ->
                    hideLoading()
                    // Only ResponseThrowable errors produce a toast. Any other error just hides
                    // the loader.
                    when (throwable) {
                        is ResponseThrowable -> {
                            ToastUtils.showShort(throwable.message)
                        }
                    }
                },
                { hideLoading() }
            )
        showLoading(LOADING_BLOCK_ALL)
        RetrofitClient.instance
            .create(ApiService::class.java)
            .getGetArea()
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer()) //线程调度
            .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换, 这里可以换成自己的ExceptionHandle
            .subscribe(
                { response: AreaBeanResponse ->
                    if (checkResponseWithToast(response) && response.data.isNotEmpty()) {
                        // The picker is configured only when the area list is non-empty. Before
                        // that, tapping the city row shows the picker with no config set from this
                        // code.
                        initCityPicker(response.data)
                    }
                },
                { throwable ->
                    hideLoading()
                    when (throwable) {
                        is ResponseThrowable -> {
                            ToastUtils.showShort(throwable.message)
                        }
                    }
                },
                { hideLoading() }
            )
    }

    private fun initDataView(curAddressBean: AddressBean.Data) {
        // Keeping the server id here makes change() send "id" back, so the save refers to this
        // record.
        addressRecordId = curAddressBean.id
        address_id = curAddressBean.address_id
        findViewById<EditText>(R.id.et_detail_address).setText(curAddressBean.street)
        findViewById<TextView>(R.id.choose_city_tx).text = curAddressBean.address
        findViewById<EditText>(R.id.et_rec_people).setText(curAddressBean.contactor_name)
        findViewById<EditText>(R.id.et_rec_phone).setText(curAddressBean.phone)
    }

    private fun change() {
        showLoading(LOADING_BLOCK_ALL)
        val map = HashMap<String, Any>()
        // This is the sentinel test: a form with no loaded record is sent without an "id" key.
        if (addressRecordId != 999999) {
            map["id"] = addressRecordId
        }
        map["address_id"] = address_id
        map["address"] = findViewById<TextView>(R.id.choose_city_tx).text.toString()
        map["street"] = findViewById<EditText>(R.id.et_detail_address).text.toString()
        // Every save sends is_default as 1.
        map["is_default"] = 1
        map["contactor_name"] = findViewById<EditText>(R.id.et_rec_people).text.toString()
        map["phone"] = findViewById<EditText>(R.id.et_rec_phone).text.toString()
        RetrofitClient.instance
            .create(ApiService::class.java)
            .editAddress(map)
            .compose(RxUtils.bindToLifecycle(this as LifecycleProvider<*>))
            .compose(RxUtils.schedulersTransformer()) //线程调度
            .compose(RxUtils.exceptionTransformer()) // 网络错误的异常转换, 这里可以换成自己的ExceptionHandle
            .subscribe(
                { response ->
                    if (checkResponseWithToast(response)) {
                        // The screen stays open after saving, and the UPDATE_ADDRESS event lets
                        // any EventBus subscriber refresh its address data.
                        ToastUtil.showToast(this@AddressActivity, "保存成功")
                        EventBus.getDefault()
                            .post(BaseEvent(BaseEvent.UPDATE_ADDRESS))
                    }
                },
                { throwable ->
                    hideLoading()
                    when (throwable) {
                        is ResponseThrowable -> {
                            ToastUtils.showShort(throwable.message)
                        }
                    }
                },
                { hideLoading() }
            )
    }

    private fun initCityPicker(data: List<Province>) {
        // The list is cleared first, so a repeated call rebuilds the tree instead of appending
        // duplicates.
        mProvinceListData.clear()
        for (provinceBean in data) {
            val provinceData = CustomCityData(provinceBean.id.toString(), provinceBean.shortname)
            // A province with an empty product list is dropped entirely. A city with no districts
            // is still added, with an empty child list.
            if (provinceBean.product.isNotEmpty()) {
                for (secondLvBean in provinceBean.product) {
                    val secondLvData = CustomCityData(secondLvBean.id.toString(), secondLvBean.shortname)
                    for (thirdLvBean in secondLvBean.product) {
                        val thirdData = CustomCityData(thirdLvBean.id.toString(), thirdLvBean.shortname)
                        secondLvData.getList().add(thirdData)
                    }
                    provinceData.getList().add(secondLvData)
                }
                mProvinceListData.add(provinceData)
            }
        }

        // The tree built above is passed in through setCityData. All three wheels are non-cyclic
        // and show 8 visible rows.
        val config = CustomConfig.Builder()
            .title("选择城市")
            .visibleItemsCount(8)
            .titleTextSize(18)
            .titleTextColor("#585858")
            .titleBackgroundColor("#E9E9E9")
            .confirTextColor("#585858")
            .confirmText("确定")
            .confirmTextSize(15)
            .cancelTextColor("#585858")
            .cancelText("取消")
            .cancelTextSize(14)
            .setCityData(mProvinceListData)
            .provinceCyclic(false)
            .drawShadows(false)
            .setLineColor("#FF0000")
            .setLineHeigh(5)
            .cityCyclic(false)
            .showBackground(true)
            .districtCyclic(false)
            .build()
        customCityPicker.setCustomConfig(config)
        customCityPicker.setOnCustomCityPickerItemClickListener(object : OnCustomCityPickerItemClickListener {
            override fun onSelected(province: CustomCityData, city: CustomCityData, district: CustomCityData) {
                // District ids were created from Int.toString() above, so toInt() parses them
                // back. For example, id 110101 becomes "110101" and then 110101 again, which
                // change() then sends as address_id.
                address_id = district.getId()!!.toInt()
                // The shown text joins the three short names with single spaces, for example "A B
                // C". check() only tests that this text is non-empty.
                findViewById<TextView>(R.id.choose_city_tx).text =
                    (province.name + " " + city.name + " " + district.name)
            }

        })
    }

    /**
     * Builds the intent with the title extra that initView reads through `!!`.
     */
    fun open(context: Context, title: String) {
        val intent = Intent(context, AddressActivity::class.java)
        intent.putExtra(TITLE_ADDRESS, title)
        context.startActivity(intent)
    }

}
