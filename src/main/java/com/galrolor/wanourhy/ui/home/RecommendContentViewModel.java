/*
 * Holds one group of recommended products as a nested list. The constructor turns every
 * ProductsBean into a RecommendContentItemViewModel in input order, and itemBinding renders each
 * one with item_recommend_content_item through its viewModel variable.
 */
package com.galrolor.wanourhy.ui.home;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import com.galrolor.wanourhy.BR;
import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.entity.RecommendEntity;
import com.galrolor.wanourhy.ui.DetailsActivity;

import java.util.List;

import me.goldze.mvvmhabit.base.MultiItemViewModel;
import me.tatarka.bindingcollectionadapter2.ItemBinding;

/**
 * Describe：持有一组推荐商品ItemViewModel的ViewModel，通过itemBinding绑定到列表
 */
public class RecommendContentViewModel extends MultiItemViewModel<HomeViewModel> {

    public ObservableList<RecommendContentItemViewModel> itemList = new ObservableArrayList<>();
    /**
     * The variable id must match the variable name in item_recommend_content_item.
     */
    public ItemBinding<RecommendContentItemViewModel> itemBinding = ItemBinding.of(BR.viewModel, R.layout.item_recommend_content_item);

    public RecommendContentViewModel(HomeViewModel viewModel, List<RecommendEntity.DataBean.HomeRecommendProductsBean.ProductsBean> lists) {
        super(viewModel);
        // An empty list gives an empty itemList; a null list throws NullPointerException from the
        // for-each loop.
        for (RecommendEntity.DataBean.HomeRecommendProductsBean.ProductsBean data : lists) {
            // Each callback captures its own data, so a tap opens DetailsActivity with that
            // product's id, using the parent view model's Application.
            RecommendContentItemViewModel itemViewModel = new RecommendContentItemViewModel(viewModel, data, new RecommendContentItemViewModel.Callback() {
                @Override
                public void onItemClick() {
                    new DetailsActivity().open(viewModel.getApplication(),data.getId());
                }
            });
            itemList.add(itemViewModel);
        }
    }

}
