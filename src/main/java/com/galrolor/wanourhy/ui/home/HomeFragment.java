/*
 * Home tab. The layout is bound to HomeViewModel, and the title bar opens search or customer
 * service. initData starts three requests whose results fill the view model's nav, special and
 * recommend lists, which the layout observes.
 */
package com.galrolor.wanourhy.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;

import com.galrolor.wanourhy.BR;
import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.config.Consts;
import com.galrolor.wanourhy.base.AppViewModelFactory;
import com.galrolor.wanourhy.databinding.FragmentHomeBinding;
import com.galrolor.wanourhy.ui.search.SearchActivity;
import com.galrolor.wanourhy.utils.PublicMethod;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import me.goldze.mvvmhabit.base.BaseFragment;

public class HomeFragment extends BaseFragment<FragmentHomeBinding, HomeViewModel> {

    @Override
    public int initContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return R.layout.fragment_home;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public HomeViewModel initViewModel() {
        //使用自定义的ViewModelFactory来创建ViewModel
        AppViewModelFactory factory = AppViewModelFactory.getInstance(getActivity().getApplication());
        // The factory is needed because HomeViewModel's constructor also takes a UnifyRepository.
        // Passing this scopes the instance to the fragment, and getActivity must be non-null here.
        return ViewModelProviders.of(this, factory).get(HomeViewModel.class);
    }


    @Override
    public void initData() {
        // The three requests run independently, so each list fills whenever its own response
        // arrives, in any order.
        super.initData();
        initTitleBar();
        //请求轮播图
        viewModel.requestNav();
        viewModel.requestSpecial();
        viewModel.requestRecommend();

    }

    public void initTitleBar() {
        CommonTitleBar titlebar = binding.titlebar;
        titlebar.setListener((view, action, extra) -> {
        });
        titlebar.getCenterCustomView().setOnClickListener(view-> startActivity(SearchActivity.class));
        // Opens customer service through PublicMethod.
        titlebar.getRightCustomView().setOnClickListener(view -> PublicMethod.INSTANCE.tel(getContext(),Consts.ONLINE_SERVICE));
    }


}
