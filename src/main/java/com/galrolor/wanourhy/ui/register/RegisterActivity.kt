/*
 * Supplies the MVVM base activity with the register layout, the data-binding variable that
 * receives the view model, and a RegisterViewModel built by the app's shared factory.
 */
package com.galrolor.wanourhy.ui.register

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.galrolor.wanourhy.BR
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.base.AppViewModelFactory
import com.galrolor.wanourhy.databinding.ActivityRegisterBinding
import me.goldze.mvvmhabit.base.BaseActivity

/**
 * Register screen: its fields and button are bound to RegisterViewModel.
 */
class RegisterActivity : BaseActivity<ActivityRegisterBinding, RegisterViewModel>() {
    override fun initContentView(savedInstanceState: Bundle?): Int = R.layout.activity_register

    override fun initVariableId(): Int = BR.viewModel

    /**
     * Fetched through ViewModelProviders, so a recreated activity gets the same view model back
     * instead of a new one.
     */
    override fun initViewModel(): RegisterViewModel =
        ViewModelProviders.of(this, AppViewModelFactory.getInstance(application)).get(RegisterViewModel::class.java)
}
