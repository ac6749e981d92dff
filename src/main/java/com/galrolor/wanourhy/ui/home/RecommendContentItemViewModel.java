/*
 * Wraps one product of a recommended group for item_recommend_content_item. It holds the product
 * in an observable field, uses the launcher icon as drawableImg, and forwards taps to the Callback
 * given by RecommendContentViewModel.
 */
package com.galrolor.wanourhy.ui.home;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableField;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.entity.RecommendEntity;

import me.goldze.mvvmhabit.base.ItemViewModel;

public class RecommendContentItemViewModel extends ItemViewModel<HomeViewModel> {


    public RecommendContentItemViewModel(HomeViewModel viewModel,RecommendEntity.DataBean.HomeRecommendProductsBean.ProductsBean data,Callback callback) {
        super(viewModel);
       this.callback=callback;
       entity.set(data);
        //加载网络资源，由于这里是写死的测试数据，所以就加载本地的图片
        drawableImg = ContextCompat.getDrawable(viewModel.getApplication(), R.mipmap.ic_launcher);


    }

    private Callback callback;

    public ObservableField<RecommendEntity.DataBean.HomeRecommendProductsBean.ProductsBean> entity=new ObservableField<>();


    public View.OnClickListener onClick=view -> {
          // callback is read when the view is tapped, not when this lambda is created, so it is
          // already set even though this field initializer runs before the constructor body
          // assigns it.
          callback.onItemClick();
    };


    public Drawable drawableImg;

    interface Callback{
         void onItemClick();
    }
}
