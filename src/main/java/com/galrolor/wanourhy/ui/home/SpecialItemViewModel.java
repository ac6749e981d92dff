/*
 * One row of HomeViewModel.specialList, bound through item_home_special. It holds one product in
 * an observable field, uses the launcher icon as drawableImg, and forwards taps to the CallBack
 * that opens DetailsActivity.
 */
package com.galrolor.wanourhy.ui.home;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.databinding.ObservableField;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.entity.CommodityEntity;

import me.goldze.mvvmhabit.base.ItemViewModel;

public class SpecialItemViewModel extends ItemViewModel<HomeViewModel> {



    public SpecialItemViewModel(HomeViewModel viewModel, CommodityEntity.DataBean entity,CallBack callBack) {
        super(viewModel);
        // this. is needed because the parameter entity hides the field of the same name.
        this.entity.set(entity);
        this.callBack=callBack;
        drawableImg = ContextCompat.getDrawable(viewModel.getApplication(), R.mipmap.ic_launcher);

    }

    public ObservableField<CommodityEntity.DataBean> entity=new ObservableField<>();

    public View.OnClickListener onClick=view -> {
        this.callBack.clickItem();
    };

    private CallBack callBack;
    public Drawable drawableImg;

    interface CallBack{
        void clickItem();
    }
}
