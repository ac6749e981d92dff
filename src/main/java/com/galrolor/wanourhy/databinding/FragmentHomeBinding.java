/*
 * Base class for the home fragment's binding. It holds the title bar view and the adapter and view
 * model variables, and leaves the setters to its implementation, which binds the lists and clicks.
 */
package com.galrolor.wanourhy.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.galrolor.wanourhy.ui.home.HomeViewModel;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter;

/**
 * Binding of fragment_home: the title bar plus the adapter and view model variables; the lists
 * and clicks are bound in FragmentHomeBindingImpl.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
    @NonNull
    public final CommonTitleBar titlebar;

    /**
     * Bindable fields are written only through the abstract setters; the implementation stores the
     * value there and requests a rebind.
     */
    @Bindable
    protected BindingRecyclerViewAdapter mAdapter;

    @Bindable
    protected HomeViewModel mViewModel;

    /**
     * The implementation looks up the title bar and passes it in, so this class never searches the
     * view tree.
     */
    protected FragmentHomeBinding(Object bindingComponent, View root, int localFieldCount, CommonTitleBar titlebar) {
        super(bindingComponent, root, localFieldCount);
        this.titlebar = titlebar;
    }

    public abstract void setAdapter(@Nullable BindingRecyclerViewAdapter adapter);

    public abstract void setViewModel(@Nullable HomeViewModel viewModel);

    /**
     * Returns whatever setViewModel last stored, or null before it is called.
     */
    @Nullable
    public HomeViewModel getViewModel() {
        return mViewModel;
    }
}
