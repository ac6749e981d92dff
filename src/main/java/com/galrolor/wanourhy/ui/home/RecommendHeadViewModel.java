/*
 * Header row for a recommended group. It keeps the group in an observable field for binding and
 * passes taps on to the Callback given by its creator; unlike the other item view models, it sets
 * no image.
 */
package com.galrolor.wanourhy.ui.home;

import android.view.View;

import androidx.databinding.ObservableField;

import com.galrolor.wanourhy.entity.RecommendEntity;

import me.goldze.mvvmhabit.base.MultiItemViewModel;

/**
 * Describe：推荐商品的头部ViewModel
 */
public class RecommendHeadViewModel extends MultiItemViewModel<HomeViewModel> {


    public RecommendHeadViewModel(HomeViewModel viewModel, RecommendEntity.DataBean.HomeRecommendProductsBean data,Callback callback) {
        super(viewModel);
        this.callback=callback;
        this.entity.set(data);
    }

    public ObservableField<RecommendEntity.DataBean.HomeRecommendProductsBean> entity=new ObservableField<>();


    public View.OnClickListener onClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // Throws NullPointerException on tap if a null Callback was passed to the constructor.
           callback.onclick();
        }
    };

    private Callback callback;
    interface Callback{
          void onclick();
    }

}
