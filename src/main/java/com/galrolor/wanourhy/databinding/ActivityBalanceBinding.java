/*
 * Binding for the balance screen. It looks up the tab strip and the pager by id when it is built,
 * and it puts nothing from the view model on the views.
 */
package com.galrolor.wanourhy.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.ui.balance.BalanceViewModel;
import com.google.android.material.tabs.TabLayout;

/**
 * Binding of activity_balance: its tabs and pager; the view model variable binds no view.
 */
public class ActivityBalanceBinding extends ViewModelBinding<BalanceViewModel> {
    @NonNull
    public final TabLayout tabs;
    @NonNull
    public final ViewPager viewPager;

    public ActivityBalanceBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // Zero local fields, because no observable of the view model is watched.
        super(bindingComponent, root, 0);
        tabs = root.findViewById(R.id.tabs);
        viewPager = root.findViewById(R.id.view_pager);
    }

    /**
     * Left empty: the screen fills its tabs and pager itself, so setting the view model changes
     * nothing on screen.
     */
    @Override
    void bind(BalanceViewModel viewModel) {
    }
}
