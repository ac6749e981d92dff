/*
 * One row of HomeViewModel.recommendList, bound through item_home_recommend. It holds a whole
 * product group in an observable field, uses the launcher icon as drawableImg, and forwards taps
 * to the Callback that opens ProductActivity by the group's target.
 */
package com.galrolor.wanourhy.ui.home;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableField;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.entity.RecommendEntity;

import me.goldze.mvvmhabit.base.ItemViewModel;

/**
 * Describe：Home的推荐商品 Item ViewModel
 */
public class RecommendItemViewModel extends ItemViewModel<HomeViewModel> {

    Callback callback;


    public RecommendItemViewModel(HomeViewModel viewModel , RecommendEntity.DataBean.HomeRecommendProductsBean data,Callback callback) {
        super(viewModel);
       // The initializers for entity and onClick have already run at this point, so entity is
       // ready to be set.
       this.entity.set(data);
       this.callback=callback;
       //加载网络资源，由于这里是写死的测试数据，所以就加载本地的图片
        drawableImg = ContextCompat.getDrawable(viewModel.getApplication(), R.mipmap.ic_launcher);


    }

    public ObservableField<RecommendEntity.DataBean.HomeRecommendProductsBean> entity=new ObservableField<>();


    public View.OnClickListener onClick=view -> {
      callback.onclick();
    };


    public Drawable drawableImg;

    interface Callback{
          void onclick();
    }

}
