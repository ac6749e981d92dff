/*
 * Empty view model for the balance screen; it only passes the Application on to BaseViewModel.
 */
package com.galrolor.wanourhy.ui.balance;

import android.app.Application;

import me.goldze.mvvmhabit.base.BaseViewModel;

public class BalanceViewModel extends BaseViewModel {
    public BalanceViewModel(Application application) {
        super(application);
    }
}
