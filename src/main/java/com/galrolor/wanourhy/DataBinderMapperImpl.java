/*
 * Tells the data-binding runtime which binding class to build for a layout id, and how to turn a
 * variable id from BR back into its name. The runtime asks by layout resource id. Layouts with a
 * binding get a new binding over the inflated root, and any other id gets null. The several-roots
 * lookup and the tag lookup are left empty, so every layout here binds a single root view.
 */
package com.galrolor.wanourhy;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galrolor.wanourhy.databinding.ActivityBalanceBinding;
import com.galrolor.wanourhy.databinding.ActivityLoginBinding;
import com.galrolor.wanourhy.databinding.ActivityRegisterBinding;
import com.galrolor.wanourhy.databinding.FragmentHomeBindingImpl;
import com.galrolor.wanourhy.databinding.HomeItemBinding;

/**
 * Maps each data-binding layout of the app to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The ids are compared one by one, and the first match wins; every branch wraps the view
        // that was passed in.
        if (layoutId == R.layout.fragment_home) {
            return new FragmentHomeBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_balance) {
            return new ActivityBalanceBinding(component, view);
        } else if (layoutId == R.layout.activity_login) {
            return new ActivityLoginBinding(component, view);
        } else if (layoutId == R.layout.activity_register) {
            return new ActivityRegisterBinding(component, view);
        } else if (layoutId == R.layout.item_home_nav || layoutId == R.layout.item_home_special
                || layoutId == R.layout.item_home_recommend || layoutId == R.layout.item_recommend_content_item) {
            // The four home item layouts share one binding class, which tells them apart by the
            // type of the item's view model at bind time.
            return new HomeItemBinding(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout is bound over several root views, so this lookup finds nothing.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Tag lookup always answers 0, so no layout is found by tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Turns each BR id back into the name it has in BR, for example 2 into "viewModel". An id
        // that BR does not declare gives null.
        switch (id) {
            case BR._all:
                return "_all";
            case BR.adapter:
                return "adapter";
            case BR.viewModel:
                return "viewModel";
        }
        return null;
    }
}
