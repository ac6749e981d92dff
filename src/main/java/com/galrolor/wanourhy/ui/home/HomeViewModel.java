/*
 * Backs the home screen. It holds three observable lists (nav entries, special products,
 * recommended groups), each with an ItemBinding the layout uses to render it, plus click commands
 * that open other screens. requestNav, requestSpecial and requestRecommend each fetch one list
 * from UnifyRepository and switch threads. On a response with code 1 they clear the list and
 * rebuild it as item view models whose click callbacks open ProductActivity or DetailsActivity;
 * any other code shows the response message as a toast.
 */
package com.galrolor.wanourhy.ui.home;

import android.app.Application;
import android.os.Bundle;

import androidx.databinding.ObservableArrayList;
import androidx.databinding.ObservableList;

import com.galrolor.wanourhy.BR;
import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.data.UnifyRepository;
import com.galrolor.wanourhy.entity.CommodityEntity;
import com.galrolor.wanourhy.entity.NavEntity;
import com.galrolor.wanourhy.entity.RecommendEntity;
import com.galrolor.wanourhy.ui.DetailsActivity;
import com.galrolor.wanourhy.ui.comment.CommentListActivity;
import com.galrolor.wanourhy.ui.coupon.CouponActivity;
import com.galrolor.wanourhy.ui.goods.GoodsActivity;
import com.galrolor.wanourhy.ui.product.ProductActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import me.goldze.mvvmhabit.base.BaseViewModel;
import me.goldze.mvvmhabit.binding.command.BindingAction;
import me.goldze.mvvmhabit.binding.command.BindingCommand;
import me.goldze.mvvmhabit.http.ResponseThrowable;
import me.goldze.mvvmhabit.utils.RxUtils;
import me.goldze.mvvmhabit.utils.ToastUtils;
import me.tatarka.bindingcollectionadapter2.ItemBinding;

public class HomeViewModel extends BaseViewModel<UnifyRepository> {


    //商品item的标识
    private final static String RecommendType_Head="head";
    private final static String RecommendType_Content="content";

    /**
     * The repository arrives through AppViewModelFactory in HomeFragment.initViewModel, and the
     * request methods reach it as model.
     */
    public HomeViewModel(Application application, UnifyRepository model) {
        super(application, model);

    }

    /**
     * 抢购
     */
    public BindingCommand qiangGouClick=new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            // qiangGouClick and miaoshaClick open the same GoodsActivity and differ only in the
            // goods_type value placed in the bundle.
            Bundle bundle = new Bundle();
            bundle.putString("goods_type", "qiangGou");
            startActivity(GoodsActivity.class, bundle);
        }
    });
    /**
     * 评论
     */
    public BindingCommand pingLunClick=new BindingCommand(new BindingAction() {
        @Override
        public void call() {
            startActivity(CommentListActivity.class);
        }
    });
    /**
     * 秒杀
     */
    public BindingCommand miaoshaClick = new BindingCommand(() -> {
        Bundle bundle = new Bundle();
        bundle.putString("goods_type", "miaosha");
        startActivity(GoodsActivity.class, bundle);
    });
    /**
     * 领取优惠券
     */
    public BindingCommand goCouponClick = new BindingCommand(() -> CouponActivity.Companion.open(getApplication(), -1));

    //banner
    public ObservableList<NavItemViewModel> navList=new ObservableArrayList<>();
    /**
     * The variable id must match the variable name in item_home_nav.
     */
    public ItemBinding<NavItemViewModel> navBinding= ItemBinding.of(BR.viewModel,R.layout.item_home_nav);

    //home_special_products
    public ObservableList<SpecialItemViewModel> specialList=new ObservableArrayList<>();
    /**
     * Like navBinding, item_home_special and item_home_recommend must declare a variable named
     * viewModel, since BR.viewModel is the id each item view model is set on.
     */
    public ItemBinding<SpecialItemViewModel> specialBinding=ItemBinding.of(BR.viewModel,R.layout.item_home_special);

    //home_recommend_products
    public ObservableList<RecommendItemViewModel> recommendList=new ObservableArrayList<>();
    public ItemBinding<RecommendItemViewModel> recommendBinding=ItemBinding.of(BR.viewModel,R.layout.item_home_recommend);



    /*
   获取最顶部的轮播图数据
 */
    public void requestNav(){
           // doOnSubscribe(this) hands the Disposable to this view model, which acts as a
           // Consumer<Disposable> in BaseViewModel and keeps it, so the request is disposed when
           // the view model is cleared.
           model.getNav(1)
                .compose(RxUtils.schedulersTransformer())  //线程调度
               .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe(this)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .subscribe(new Consumer<NavEntity>() {
                    @Override
                    public void accept(NavEntity entity) throws Exception {
                        // Only code 1 counts as success. Any other code leaves navList as it was
                        // and shows getMsg() as a toast.
                        if (entity.getCode()==1){
                           // Cleared first, so a repeat call replaces the entries.
                           navList.clear();
                           // RxJava routes an exception thrown here, for example from a null
                           // getData(), to the error consumer below. That consumer shows nothing
                           // for it, so navList stays cleared with no message.
                           for (NavEntity.DataBean data:entity.getData()){
                                // Each callback captures its own loop variable data, so tapping
                                // the second entry opens the second entry's target, not the last
                                // one's.
                                NavItemViewModel viewModel=  new NavItemViewModel(HomeViewModel.this,data, new NavItemViewModel.Callback() {
                                    @Override
                                    public void onclick() {
                                        // Integer.valueOf runs when the entry is tapped, not when
                                        // the list is built, so a target that cannot be converted
                                        // fails only on tap.
                                        new ProductActivity().open(getApplication(),Integer.valueOf(data.getTarget()));
                                    }
                                });
                               navList.add(viewModel);
                           }
                        }else {
                            ToastUtils.showShort(entity.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a ResponseThrowable gives a toast. Any other error is dropped
                        // silently, and a failure before any response leaves navList unchanged.
                        if (throwable instanceof ResponseThrowable) {
                            ToastUtils.showShort(throwable.getMessage());
                        }
                    }
                    }, new Action() {
                    @Override
                    public void run() throws Exception {
                        //last action
                    }
                });
    }

    /*
    获取特色厂家数据
     */
    public void requestSpecial(){
        // Same pipeline as requestNav, run against getSpecialProducts; each product in the
        // response becomes one SpecialItemViewModel, in response order.
        model.getSpecialProducts()
                .compose(RxUtils.schedulersTransformer())  //线程调度
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe(this)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .subscribe(new Consumer<CommodityEntity>() {
                    @Override
                    public void accept(CommodityEntity entity) throws Exception {
                        if (entity.getCode()==1){
                            // Cleared first, so repeat calls replace the entries.
                            specialList.clear();
                            for (CommodityEntity.DataBean data:entity.getData()){
                                SpecialItemViewModel viewModel=new SpecialItemViewModel(HomeViewModel.this,data, new SpecialItemViewModel.CallBack() {
                                    @Override
                                    public void clickItem() {
                                        // Each callback opens DetailsActivity with the id of the
                                        // product it captured.
                                        new DetailsActivity().open(getApplication(),data.getId());
                                    }
                                });
                                specialList.add(viewModel);
                            }
                        }else {
                            ToastUtils.showShort(entity.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof ResponseThrowable) {
                            ToastUtils.showShort(throwable.getMessage());
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        //last action
                    }
                });
    }
    public void requestRecommend(){
        // Same pipeline, run against getHomeProducts. The rows are read from
        // getData().getHome_recommend_products() after recommendList is cleared, so a null at
        // either step ends in the error consumer with no toast and an empty list.
        model.getHomeProducts()
                .compose(RxUtils.schedulersTransformer())  //线程调度
                .compose(RxUtils.exceptionTransformer())
                .doOnSubscribe(this)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                    }
                })
                .subscribe(new Consumer<RecommendEntity>() {
                    @Override
                    public void accept(RecommendEntity entity) throws Exception {
                        if (entity.getCode()==1){
                            // Each group becomes one row; the list is cleared first, so every
                            // call replaces the rows.
                            recommendList.clear();
                            for (RecommendEntity.DataBean.HomeRecommendProductsBean data:entity.getData().getHome_recommend_products()){
                               RecommendItemViewModel viewModel= new RecommendItemViewModel(HomeViewModel.this, data, new RecommendItemViewModel.Callback() {
                                    @Override
                                    public void onclick() {
                                        // A group row opens ProductActivity by the group's target,
                                        // converted the same way as in requestNav.
                                        new ProductActivity().open(getApplication(),Integer.valueOf(data.getTarget()));
                                    }
                                });
                                recommendList.add(viewModel);
                            }
                        }else {
                            ToastUtils.showShort(entity.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (throwable instanceof ResponseThrowable) {
                            ToastUtils.showShort(throwable.getMessage());
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        //last action
                    }
                });
    }

}
