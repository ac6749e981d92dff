/*
 * Backs a registration form: three bound text fields hold the phone number, password and
 * confirmation, and a bound click command runs register. register checks the fields for emptiness,
 * then calls the repository's register on a background scheduler while a progress dialog shows. A
 * response with code 1 stores the token, user name and password in preferences, opens MainActivity
 * and closes this screen; any other code shows the server's message.
 */
package com.galrolor.wanourhy.ui.register

import android.app.Application
import android.text.TextUtils

import androidx.databinding.ObservableField

import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.data.UnifyRepository
import com.galrolor.wanourhy.entity.UserEntity
import com.galrolor.wanourhy.store.PreferenceUtil
import com.galrolor.wanourhy.ui.main.MainActivity

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import me.goldze.mvvmhabit.base.BaseViewModel
import me.goldze.mvvmhabit.binding.command.BindingAction
import me.goldze.mvvmhabit.binding.command.BindingCommand
import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

class RegisterViewModel(
    application: Application,
    model: UnifyRepository?
) : BaseViewModel<UnifyRepository?>(application, model) {
    var userName: ObservableField<String> = ObservableField("")
    var password: ObservableField<String> = ObservableField("")
    var password1: ObservableField<String> = ObservableField("")
    var registerOnClick = BindingCommand<Any?>(BindingAction { this.register() })

    /**
     * Returns early with a toast at the first empty field, so no request is sent and at most one
     * toast shows; TextUtils.isEmpty also treats null as empty.
     */
    private fun register() {
        if (TextUtils.isEmpty(userName.get())) {
            ToastUtils.showShort("请输入手机号码")
            return
        }
        if (TextUtils.isEmpty(password.get())) {
            ToastUtils.showShort("请输入密码")
            return
        }
        if (TextUtils.isEmpty(password1.get())) {
            ToastUtils.showShort("请确认密码")
            return
        }
        // doOnSubscribe(this) passes the subscription to the view model itself before the dialog
        // opens; the dialog is closed in the error and completion callbacks, not in the success
        // one.
        model!!.register(userName.get(), password.get(), password1.get())
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .doOnSubscribe(this)
            .doOnSubscribe(Consumer { disposable: Disposable? -> this.showDialog("正在注册") })
            .subscribe(Consumer { result: Any? ->
                val userEntity = result as UserEntity

                if (userEntity.code == 1) {
                    PreferenceUtil.saveToken(
                        userEntity.data.token
                    )
                    // Name and password are read again from the bound fields when the response
                    // arrives, not captured when the request was sent.
                    PreferenceUtil.saveUserName(userName.get()!!)
                    PreferenceUtil.savePsd(password.get()!!)
                    startActivity(MainActivity::class.java)
                    finish()
                } else {
                    ToastUtils.showShort(userEntity.msg)
                }
            }, Consumer { throwable: Throwable? ->
                dismissDialog()
                if (throwable is ResponseThrowable) {
                    ToastUtils.showShort(throwable.message)
                }
            }, Action {
                dismissDialog()
            })
    }
}
