/*
 * Wraps one nav entry for item_home_nav. The entry sits in an observable field, drawableImg is set
 * to the app launcher icon from resources, and onClick forwards a tap to the Callback that
 * HomeViewModel supplies.
 */
package com.galrolor.wanourhy.ui.home;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableField;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.entity.NavEntity;

import me.goldze.mvvmhabit.base.ItemViewModel;

/**
 * Describe：Home的Nav Item ItemodelView
 */
public class NavItemViewModel extends ItemViewModel<HomeViewModel> {

    Callback callback;


    public NavItemViewModel(HomeViewModel viewModel , NavEntity.DataBean data,Callback callback) {
        super(viewModel);
       // entity already exists here because field initializers run after super() and before the
       // rest of the constructor body.
       this.entity.set(data);
       this.callback=callback;
       //加载网络资源，由于这里是写死的测试数据，所以就加载本地的图片
        drawableImg = ContextCompat.getDrawable(viewModel.getApplication(), R.mipmap.ic_launcher);


    }

    public ObservableField<NavEntity.DataBean> entity=new ObservableField<>();


    public View.OnClickListener onClick=view -> {
      callback.onclick();
    };


    public Drawable drawableImg;

    interface Callback{
          void onclick();
    }

}
