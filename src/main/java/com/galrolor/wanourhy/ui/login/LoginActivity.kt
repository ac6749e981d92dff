/*
 * Login screen built on the mvvmhabit base activity. It names the layout and the BR variable, and
 * gets its view model from the shared factory; the base class then inflates the layout and binds
 * the view model through ActivityLoginBinding.
 */
package com.galrolor.wanourhy.ui.login

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.galrolor.wanourhy.BR
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.AppViewModelFactory
import com.galrolor.wanourhy.databinding.ActivityLoginBinding
import me.goldze.mvvmhabit.base.BaseActivity

/**
 * Login screen: its fields and buttons are bound to LoginViewModel.
 */
class LoginActivity : BaseActivity<ActivityLoginBinding, LoginViewModel>() {
    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_login

    /**
     * BR.viewModel is the only id ViewModelBinding.setVariable accepts; any other id would leave
     * the form unbound.
     */
    override fun initVariableId(): Int = BR.viewModel

    /**
     * The shared factory builds LoginViewModel with the application and the repository.
     */
    override fun initViewModel(): LoginViewModel =
        ViewModelProviders.of(this, AppViewModelFactory.getInstance(application)).get(LoginViewModel::class.java)
}
