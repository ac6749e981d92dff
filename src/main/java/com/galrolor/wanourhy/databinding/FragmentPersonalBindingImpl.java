/*
 * Fills FragmentPersonalBinding's thirty view fields from the fragment_personal layout: each view
 * is located by id into one of slots 1 to 30 of a 31-slot array, with the root in slot 0. The
 * private constructor then casts those slots in the parent's parameter order, which differs from
 * slot order. There are no variables or observed fields, so a binding pass only clears the single
 * dirty flag.
 */
package com.galrolor.wanourhy.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.custom.CircleImageView;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

public class FragmentPersonalBindingImpl extends FragmentPersonalBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Each of slots 1 to 30 is used exactly once; entries keyed by a literal number instead of
        // an R.id constant are stored the same way.
        sViewsWithIds.put(R.id.titlebar, 1);
        sViewsWithIds.put(R.id.img_avatar, 2);
        sViewsWithIds.put(R.id.nick_name, 3);
        sViewsWithIds.put(R.id.tv_register_time, 4);
        sViewsWithIds.put(R.id.img_code, 5);
        sViewsWithIds.put(2131297113, 6);
        sViewsWithIds.put(R.id.out, 7);
        sViewsWithIds.put(R.id.mingxi, 8);
        sViewsWithIds.put(R.id.ll_favorite, 9);
        sViewsWithIds.put(2131297102, 10);
        sViewsWithIds.put(R.id.couponLl, 11);
        sViewsWithIds.put(2131297088, 12);
        sViewsWithIds.put(R.id.a1, 13);
        sViewsWithIds.put(R.id.ll_all_order, 14);
        sViewsWithIds.put(R.id.ll_unpaid, 15);
        sViewsWithIds.put(R.id.all_count24, 16);
        sViewsWithIds.put(R.id.ll_unshipped, 17);
        sViewsWithIds.put(R.id.all_count23, 18);
        sViewsWithIds.put(R.id.ll_unReceiving, 19);
        sViewsWithIds.put(R.id.all_count34, 20);
        sViewsWithIds.put(R.id.ll_uncomment, 21);
        sViewsWithIds.put(R.id.all_count13, 22);
        sViewsWithIds.put(R.id.ll_mySubordinates, 23);
        sViewsWithIds.put(R.id.tv_p_count, 24);
        sViewsWithIds.put(R.id.ll_address, 25);
        sViewsWithIds.put(R.id.ll_personInfo, 26);
        sViewsWithIds.put(R.id.all_count35, 27);
        sViewsWithIds.put(2131296693, 28);
        sViewsWithIds.put(2131296716, 29);
        sViewsWithIds.put(R.id.ll_connectService, 30);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public FragmentPersonalBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 31 slots: slot 0 plus the thirty id-mapped views in slots 1 to 30.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private FragmentPersonalBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed fields; the casts follow the parent's alphabetical parameter order, so
        // slots jump around, e.g. a1 from slot 13, allCount13 from 22, the title bar from 1 and
        // tvRegisterTime from 4.
        super(bindingComponent, root, 0
            , (TextView) bindings[13]
            , (TextView) bindings[22]
            , (TextView) bindings[18]
            , (TextView) bindings[16]
            , (TextView) bindings[20]
            , (TextView) bindings[27]
            , (LinearLayout) bindings[11]
            , (CircleImageView) bindings[2]
            , (ImageView) bindings[5]
            , (LinearLayout) bindings[25]
            , (LinearLayout) bindings[14]
            , (LinearLayout) bindings[28]
            , (LinearLayout) bindings[30]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[23]
            , (LinearLayout) bindings[26]
            , (LinearLayout) bindings[29]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[21]
            , (LinearLayout) bindings[15]
            , (LinearLayout) bindings[17]
            , (TextView) bindings[8]
            , (TextView) bindings[3]
            , (Button) bindings[7]
            , (CommonTitleBar) bindings[1]
            , (TextView) bindings[12]
            , (TextView) bindings[10]
            , (TextView) bindings[6]
            , (TextView) bindings[24]
            , (TextView) bindings[4]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding after every field is assigned.
        setRootTag(root);
        // Sets the single flag so one empty pass runs, after which hasPendingBindings returns
        // false.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Returns true for any id and ignores the value.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flag; no view is written here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
