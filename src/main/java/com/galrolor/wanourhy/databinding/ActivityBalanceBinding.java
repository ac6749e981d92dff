package com.galrolor.wanourhy.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.galrolor.wanourhy.BR;
import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.ui.balance.BalanceViewModel;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of activity_balance: its tabs and pager; the view model variable binds no view.
 */
public class ActivityBalanceBinding extends ViewDataBinding {
    @NonNull
    public final TabLayout tabs;
    @NonNull
    public final ViewPager viewPager;
    @Nullable
    protected BalanceViewModel mViewModel;

    public ActivityBalanceBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        tabs = root.findViewById(R.id.tabs);
        viewPager = root.findViewById(R.id.view_pager);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId != BR.viewModel) {
            return false;
        }
        mViewModel = (BalanceViewModel) variable;
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
