/*
 * Backs the login screen: userName and password are two-way bound ObservableFields, and the two
 * BindingCommands route taps either to the register screen or to login(). login() rejects an empty
 * field with a toast, then calls the repository on background schedulers and shows a progress
 * dialog while the request runs. A response with code 1 stores the token, the typed credentials
 * and the user id in PreferenceUtil, opens MainActivity and finishes this screen; any other code
 * toasts the server message. autoLogin() runs the same path with credentials refilled from
 * preferences, but only when a non-empty token is already stored.
 */
package com.galrolor.wanourhy.ui.login

import android.app.Application
import android.text.TextUtils
import androidx.databinding.ObservableField
import com.galrolor.wanourhy.data.ResponseThrowable
import com.galrolor.wanourhy.data.UnifyRepository
import com.galrolor.wanourhy.entity.UserEntity
import com.galrolor.wanourhy.store.PreferenceUtil
import com.galrolor.wanourhy.ui.main.MainActivity
import com.galrolor.wanourhy.ui.register.RegisterActivity
import io.reactivex.functions.Consumer
import me.goldze.mvvmhabit.base.BaseViewModel
import me.goldze.mvvmhabit.binding.command.BindingAction
import me.goldze.mvvmhabit.binding.command.BindingCommand
import me.goldze.mvvmhabit.utils.RxUtils
import me.goldze.mvvmhabit.utils.ToastUtils

class LoginViewModel(application: Application, repository: UnifyRepository) : BaseViewModel<UnifyRepository>(application, repository) {

    /*Login*/
    @JvmField
    var userName = ObservableField("")
    @JvmField
    var password = ObservableField("")

    /*Event*/
    @JvmField
    var goToRegisterOnClick: BindingCommand<*> = BindingCommand(BindingAction { startActivity(RegisterActivity::class.java) })
    @JvmField
    var loginOnClick: BindingCommand<*> = BindingCommand(BindingAction { login() })

    /*自动登录*/
    fun autoLogin() {
        // A null or empty stored token means no earlier successful login, so nothing happens and
        // the user fills the form by hand.
        if ((PreferenceUtil.loadToken()==null)||(PreferenceUtil.loadToken()=="")) {

        }
        else
        {
            userName.set(PreferenceUtil.loadUserName())
            password.set(PreferenceUtil.loadPsd())
            // Goes through the same validation as a manual tap, so an empty stored name or
            // password stops here with a toast.
            login()
        }
    }

/*登录*/
    private fun login() {
        if (TextUtils.isEmpty(userName.get())) {
            ToastUtils.showShort("请输入手机号码")
            return
        }
        if (TextUtils.isEmpty(password.get())) {
            ToastUtils.showShort("请输入密码")
            return
        }
        // doOnSubscribe(this) hands the subscription's Disposable to the view model itself before
        // the dialog is shown.
        model.login(userName.get(), password.get())
            .compose(RxUtils.schedulersTransformer())
            .compose(RxUtils.exceptionTransformer())
            .doOnSubscribe(this)
            .doOnSubscribe {
                showDialog("正在登录")
            }
            .subscribe(Consumer { collectEntity: Any? ->
                val entity = collectEntity as UserEntity
                // Only code 1 counts as success; the saved name and password are what MainActivity
                // later reads to log in again.
                if (entity.code == 1) {
                    PreferenceUtil.saveToken(entity.data.token)
                    PreferenceUtil.saveUserName(userName.get()!!)
                    PreferenceUtil.savePsd(password.get()!!)
                    PreferenceUtil.saveUserId(entity.data.user_id.toString())
                    startActivity(MainActivity::class.java)
                    finish()
                } else {
                    ToastUtils.showShort(entity.msg)
                }
            }, Consumer { throwable: Throwable? ->
                dismissDialog()
                // Other error types only close the dialog, with no message to the user.
                if (throwable is ResponseThrowable) {
                    ToastUtils.showShort(throwable.message)
                }
            }) { dismissDialog() }
    }

}
