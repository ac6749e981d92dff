/*
 * Declares the personal screen's binding for the fragment_personal layout: thirty public view
 * references, made up of text views, linear layouts, a CircleImageView, an ImageView, a Button and
 * the title bar, exposed to callers as final fields. Static inflate and bind methods create the
 * layout or wrap an existing view. The overloads without a component pass the default
 * DataBindingComponent to the deprecated ones that take it explicitly. No variables are declared.
 */
package com.galrolor.wanourhy.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.custom.CircleImageView;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public abstract class FragmentPersonalBinding extends ViewDataBinding {
  /**
   * Each field is assigned once in the constructor from a cast made by the subclass, so a view of
   * a different class under that id fails with ClassCastException when the binding is built.
   */
  @NonNull
  public final TextView a1;

  @NonNull
  public final TextView allCount13;

  @NonNull
  public final TextView allCount23;

  @NonNull
  public final TextView allCount24;

  @NonNull
  public final TextView allCount34;

  @NonNull
  public final TextView allCount35;

  @NonNull
  public final LinearLayout couponLl;

  /**
   * The cast for this field is to CircleImageView, so the view under img_avatar must be that class
   * or a subclass.
   */
  @NonNull
  public final CircleImageView imgAvatar;

  @NonNull
  public final ImageView imgCode;

  @NonNull
  public final LinearLayout llAddress;

  @NonNull
  public final LinearLayout llAllOrder;

  @NonNull
  public final LinearLayout llApply;

  @NonNull
  public final LinearLayout llConnectService;

  @NonNull
  public final LinearLayout llFavorite;

  @NonNull
  public final LinearLayout llMySubordinates;

  @NonNull
  public final LinearLayout llPersonInfo;

  @NonNull
  public final LinearLayout llSearchSend;

  @NonNull
  public final LinearLayout llUnReceiving;

  @NonNull
  public final LinearLayout llUncomment;

  @NonNull
  public final LinearLayout llUnpaid;

  @NonNull
  public final LinearLayout llUnshipped;

  @NonNull
  public final TextView mingxi;

  @NonNull
  public final TextView nickName;

  @NonNull
  public final Button out;

  /**
   * The title bar is typed as CommonTitleBar here and cast to it from slot 1 by the subclass.
   */
  @NonNull
  public final CommonTitleBar titlebar;

  @NonNull
  public final TextView tvCouponCount;

  @NonNull
  public final TextView tvFavoriteCount;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final TextView tvPCount;

  @NonNull
  public final TextView tvRegisterTime;

  /**
   * Parameters follow the fields' alphabetical order, not slot order; FragmentPersonalBindingImpl
   * must pass its casts in exactly this sequence, and swapping two views of the same type would
   * still compile.
   */
  protected FragmentPersonalBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView a1, TextView allCount13, TextView allCount23, TextView allCount24,
      TextView allCount34, TextView allCount35, LinearLayout couponLl, CircleImageView imgAvatar,
      ImageView imgCode, LinearLayout llAddress, LinearLayout llAllOrder, LinearLayout llApply,
      LinearLayout llConnectService, LinearLayout llFavorite, LinearLayout llMySubordinates,
      LinearLayout llPersonInfo, LinearLayout llSearchSend, LinearLayout llUnReceiving,
      LinearLayout llUncomment, LinearLayout llUnpaid, LinearLayout llUnshipped, TextView mingxi,
      TextView nickName, Button out, CommonTitleBar titlebar, TextView tvCouponCount,
      TextView tvFavoriteCount, TextView tvMoney, TextView tvPCount, TextView tvRegisterTime) {
    // The count passed by FragmentPersonalBindingImpl is 0, so the base class observes nothing for
    // this layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.a1 = a1;
    this.allCount13 = allCount13;
    this.allCount23 = allCount23;
    this.allCount24 = allCount24;
    this.allCount34 = allCount34;
    this.allCount35 = allCount35;
    this.couponLl = couponLl;
    this.imgAvatar = imgAvatar;
    this.imgCode = imgCode;
    this.llAddress = llAddress;
    this.llAllOrder = llAllOrder;
    this.llApply = llApply;
    this.llConnectService = llConnectService;
    this.llFavorite = llFavorite;
    this.llMySubordinates = llMySubordinates;
    this.llPersonInfo = llPersonInfo;
    this.llSearchSend = llSearchSend;
    this.llUnReceiving = llUnReceiving;
    this.llUncomment = llUncomment;
    this.llUnpaid = llUnpaid;
    this.llUnshipped = llUnshipped;
    this.mingxi = mingxi;
    this.nickName = nickName;
    this.out = out;
    this.titlebar = titlebar;
    this.tvCouponCount = tvCouponCount;
    this.tvFavoriteCount = tvFavoriteCount;
    this.tvMoney = tvMoney;
    this.tvPCount = tvPCount;
    this.tvRegisterTime = tvRegisterTime;
  }

  @NonNull
  public static FragmentPersonalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component; the returned binding is the layout's implementation
    // class.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPersonalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root supplies only layout parameters and the view is not added to
    // it.
    return ViewDataBinding.<FragmentPersonalBinding>inflateInternal(inflater, R.layout.fragment_personal, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPersonalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPersonalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated view is returned unattached.
    return ViewDataBinding.<FragmentPersonalBinding>inflateInternal(inflater, R.layout.fragment_personal, null, false, component);
  }

  @NonNull
  public static FragmentPersonalBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPersonalBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a fragment_personal layout for this cast to hold.
    return (FragmentPersonalBinding)bind(component, view, R.layout.fragment_personal);
  }
}
