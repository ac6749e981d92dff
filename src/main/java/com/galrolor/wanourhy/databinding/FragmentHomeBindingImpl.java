/*
 * Connects the home screen layout to a HomeViewModel: three lists from the view model feed three
 * RecyclerViews through their item bindings, and four click commands go to four RelativeLayouts.
 * Setters and list callbacks only set bits in mDirtyFlags under the object's lock and ask for a
 * rebind. executeBindings later takes and clears those bits and redoes only the groups whose masks
 * match. The three lists are watched as local fields 0 to 2 and are registered again each time the
 * view model is read.
 */
package com.galrolor.wanourhy.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.galrolor.wanourhy.BR;
import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.ui.home.HomeViewModel;
import com.galrolor.wanourhy.ui.home.NavItemViewModel;
import com.galrolor.wanourhy.ui.home.RecommendItemViewModel;
import com.galrolor.wanourhy.ui.home.SpecialItemViewModel;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import me.goldze.mvvmhabit.binding.command.BindingCommand;
import me.goldze.mvvmhabit.binding.viewadapter.view.ViewAdapter;
import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter;
import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters;
import me.tatarka.bindingcollectionadapter2.ItemBinding;
import me.tatarka.bindingcollectionadapter2.LayoutManagers;

/**
 * Only the title bar is handed to the parent class; the other views are held privately, and views
 * 1 to 7 are written only by executeBindings.
 */
public class FragmentHomeBindingImpl extends FragmentHomeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The title bar is the only view looked up by id; it lands in slot 8, after the eight
        // bound views in slots 0 to 7.
        sViewsWithIds.put(R.id.titlebar, 8);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final RecyclerView mboundView1;
    @NonNull
    private final RelativeLayout mboundView2;
    @NonNull
    private final RelativeLayout mboundView3;
    @NonNull
    private final RelativeLayout mboundView4;
    @NonNull
    private final RelativeLayout mboundView5;
    @NonNull
    private final RecyclerView mboundView6;
    @NonNull
    private final RecyclerView mboundView7;

    public FragmentHomeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // All nine slots are filled before the private constructor runs, so every final view field
        // can be assigned straight from the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentHomeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 is the count of observed local fields: ids 0, 1 and 2, which updateRegistration and
        // onFieldChange use for navList, specialList and recommendList.
        super(bindingComponent, root, 3
            , (CommonTitleBar) bindings[8]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (RecyclerView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (RelativeLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (RelativeLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (RelativeLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (RelativeLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (RecyclerView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (RecyclerView) bindings[7];
        this.mboundView7.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass sets the layout managers, adapters and click
        // commands even before a view model is set; with no view model those get null bindings,
        // lists and commands.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: flag 5 (0x20) is in every mask in executeBindings, so
                // on its own it reruns every group, including the layout managers that no other
                // flag reaches.
                mDirtyFlags = 0x20L;
        }
        // Schedules executeBindings instead of running it now, so several changes made before it
        // runs share one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any id other than the adapter's and the view model's returns false so the caller knows
        // this layout has no such variable.
        if (BR.adapter == variableId) {
            // A value of the wrong type throws ClassCastException here rather than making the
            // method return false.
            setAdapter((BindingRecyclerViewAdapter) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((HomeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAdapter(@Nullable BindingRecyclerViewAdapter Adapter) {
        this.mAdapter = Adapter;
    }
    @Override
    public void setViewModel(@Nullable HomeViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Flag 4 is in every mask except the layout-manager one, so a new view model rereads
            // all three lists and four commands but keeps the existing layout managers.
            mDirtyFlags |= 0x10L;
        }
        // Tells observers of this binding object that its viewModel property changed; the view
        // update itself comes from the rebind requested next.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration; a true result means this binding
        // must rebind, and false means the change is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNavList((ObservableList<NavItemViewModel>) object, fieldId);
            case 1 :
                return onChangeViewModelSpecialList((ObservableList<SpecialItemViewModel>) object, fieldId);
            case 2 :
                return onChangeViewModelRecommendList((ObservableList<RecommendItemViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelNavList(ObservableList<NavItemViewModel> ViewModelNavList, int fieldId) {
        // Only a whole-list notification (BR._all) counts; it sets flag 0, which selects the nav
        // group (mask 0x31) and leaves the other two lists alone.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeViewModelSpecialList(ObservableList<SpecialItemViewModel> ViewModelSpecialList, int fieldId) {
        // Same rule as the nav list, but flag 1 selects only the special group (mask 0x32).
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    private boolean onChangeViewModelRecommendList(ObservableList<RecommendItemViewModel> ViewModelRecommendList, int fieldId) {
        // Same rule again; flag 2 selects only the recommend group (mask 0x34).
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step, so a change that arrives while this pass
        // runs sets fresh bits and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so the whole pass works with one view model even if setViewModel
        // is called meanwhile.
        HomeViewModel viewModel = mViewModel;
        // Each value starts null and stays null when its group is skipped or the view model is
        // null, in which case null is what the views receive.
        ItemBinding<SpecialItemViewModel> viewModelSpecialBinding = null;
        ObservableList<SpecialItemViewModel> viewModelSpecialList = null;
        ItemBinding<RecommendItemViewModel> viewModelRecommendBinding = null;
        ItemBinding<NavItemViewModel> viewModelNavBinding = null;
        ObservableList<RecommendItemViewModel> viewModelRecommendList = null;
        ObservableList<NavItemViewModel> viewModelNavList = null;
        BindingCommand viewModelQiangGouClickAndroidViewViewOnClickListener = null;
        BindingCommand viewModelMiaoshaClickAndroidViewViewOnClickListener = null;
        BindingCommand viewModelGoCouponClickAndroidViewViewOnClickListener = null;
        BindingCommand viewModelPingLunClickAndroidViewViewOnClickListener = null;

        if ((dirtyFlags & 0x37L) != 0) {

            // Mask 0x32 is flags 1, 4 or 5. For example, dirtyFlags 0x2 after a specialList change
            // enters here but skips the 0x31 and 0x30 branches.
            if ((dirtyFlags & 0x32L) != 0) {

                if (viewModel != null) {
                    // read viewModel.specialBinding
                    viewModelSpecialBinding = viewModel.specialBinding;
                    // read viewModel.specialList
                    viewModelSpecialList = viewModel.specialList;
                }
                // Watches the list just read as local field 1 and drops the listener on any
                // earlier list; a null list leaves field 1 unwatched.
                updateRegistration(1, viewModelSpecialList);
            }
            // Mask 0x31 is flags 0, 4 or 5: nav list change, new view model or full invalidation.
            if ((dirtyFlags & 0x31L) != 0) {

                if (viewModel != null) {
                    // read viewModel.navList
                    viewModelNavList = viewModel.navList;
                    // read viewModel.navBinding
                    viewModelNavBinding = viewModel.navBinding;
                }
                // Same as above for local field 0.
                updateRegistration(0, viewModelNavList);
            }
            // 0x30 holds no list flag, so the commands are reread only for a new view model or a
            // full invalidation, never for a list change.
            if ((dirtyFlags & 0x30L) != 0) {

                if (viewModel != null) {
                    // read viewModel.miaoshaClick
                    viewModelMiaoshaClickAndroidViewViewOnClickListener = viewModel.miaoshaClick;
                    // read viewModel.qiangGouClick
                    viewModelQiangGouClickAndroidViewViewOnClickListener = viewModel.qiangGouClick;
                    // read viewModel.pingLunClick
                    viewModelPingLunClickAndroidViewViewOnClickListener = viewModel.pingLunClick;
                    // read viewModel.goCouponClick
                    viewModelGoCouponClickAndroidViewViewOnClickListener = viewModel.goCouponClick;
                }
            }
        }
        // This check sits outside the 0x37 block, but 0x34 is inside 0x37, so it behaves like the
        // other list groups.
        if ((dirtyFlags & 0x34L) != 0) {

                if (viewModel != null) {
                    // read viewModel.recommendBinding
                    viewModelRecommendBinding = viewModel.recommendBinding;
                    // read viewModel.recommendList
                    viewModelRecommendList = viewModel.recommendList;
                }
                // Watches recommendList as local field 2, replacing any earlier registration.
                updateRegistration(2, viewModelRecommendList);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Runs only under flag 5: the nav and recommend lists get three-column grids, and the
            // special list gets a horizontal linear layout that is not reversed.
            BindingRecyclerViewAdapters.setLayoutManager(this.mboundView1, LayoutManagers.grid(3));
            BindingRecyclerViewAdapters.setLayoutManager(this.mboundView6, LayoutManagers.linear(RecyclerView.HORIZONTAL, ViewDataBinding.safeUnbox(Boolean.FALSE)));
            BindingRecyclerViewAdapters.setLayoutManager(this.mboundView7, LayoutManagers.grid(3));
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // Null adapter, item ids and view-holder factory leave those choices to the library;
            // the items and item layouts come from navList and navBinding.
            BindingRecyclerViewAdapters.setAdapter(this.mboundView1, viewModelNavBinding, viewModelNavList, (BindingRecyclerViewAdapter) null, (BindingRecyclerViewAdapter.ItemIds) null, (BindingRecyclerViewAdapter.ViewHolderFactory) null);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            // Each RelativeLayout sends its clicks to one command: view 2 qiangGouClick, 3
            // pingLunClick, 4 miaoshaClick, 5 goCouponClick.
            ViewAdapter.onClickCommand(this.mboundView2, viewModelQiangGouClickAndroidViewViewOnClickListener, false);
            ViewAdapter.onClickCommand(this.mboundView3, viewModelPingLunClickAndroidViewViewOnClickListener, false);
            ViewAdapter.onClickCommand(this.mboundView4, viewModelMiaoshaClickAndroidViewViewOnClickListener, false);
            ViewAdapter.onClickCommand(this.mboundView5, viewModelGoCouponClickAndroidViewViewOnClickListener, false);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // Same adapter setup for the horizontal special list.
            BindingRecyclerViewAdapters.setAdapter(this.mboundView6, viewModelSpecialBinding, viewModelSpecialList, (BindingRecyclerViewAdapter) null, (BindingRecyclerViewAdapter.ItemIds) null, (BindingRecyclerViewAdapter.ViewHolderFactory) null);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // Same again for the three-column recommend grid.
            BindingRecyclerViewAdapters.setAdapter(this.mboundView7, viewModelRecommendBinding, viewModelRecommendList, (BindingRecyclerViewAdapter) null, (BindingRecyclerViewAdapter.ItemIds) null, (BindingRecyclerViewAdapter.ViewHolderFactory) null);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.navList
        flag 1 (0x2L): viewModel.specialList
        flag 2 (0x4L): viewModel.recommendList
        flag 3 (0x8L): adapter
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
