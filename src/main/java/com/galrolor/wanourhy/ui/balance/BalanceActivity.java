/*
 * Shows the balance screen. The layout is bound to BalanceViewModel through its viewModel
 * variable, and initData fills a two-tab pager with the cash-out and income lists, taking each
 * tab's label from LogSectionsAdapter.
 */
package com.galrolor.wanourhy.ui.balance;

import android.os.Bundle;

import com.galrolor.wanourhy.BR;
import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.databinding.ActivityBalanceBinding;

import me.goldze.mvvmhabit.base.BaseActivity;

public class BalanceActivity extends BaseActivity<ActivityBalanceBinding,BalanceViewModel> {
    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_balance;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        binding.viewPager.setAdapter(new LogSectionsAdapter(this, getSupportFragmentManager()));
        // TabLayout builds one tab for each page of the adapter and takes its label from
        // getPageTitle, so the adapter is set on the pager first.
        binding.tabs.setupWithViewPager(binding.viewPager);
    }


}
