/*
 * Base of the app's hand-written bindings, which accept a single variable, viewModel. Setting it
 * or changing an observed field marks the binding dirty and asks for a rebind. executeBindings
 * then clears the flag and calls the subclass's bind with the current view model.
 */
package com.galrolor.wanourhy.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.galrolor.wanourhy.BR;

/**
 * Base of the app's own bindings: one viewModel variable, bound again whenever it or an observed
 * field changes.
 */
abstract class ViewModelBinding<VM> extends ViewDataBinding {
    @Nullable
    protected VM mViewModel;
    /**
     * Starts true so the first pending-bindings pass runs bind even before anything has changed.
     */
    private boolean dirty = true;

    ViewModelBinding(@Nullable Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
        // Tags the root as bound, so the library can find this binding again from the view.
        setRootTag(root);
    }

    /** Puts the view model's values on the views. */
    abstract void bind(VM viewModel);

    @SuppressWarnings("unchecked")
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable id is refused with false, so the caller can tell that the variable
        // was not taken.
        if (variableId != BR.viewModel) {
            return false;
        }
        mViewModel = (VM) variable;
        // A new view model invalidates everything, and the next frame binds it.
        invalidateAll();
        return true;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared before bind, so a field change made during bind marks the binding
        // dirty again rather than being lost.
        dirty = false;
        if (mViewModel != null) {
            bind(mViewModel);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning true tells the library the change matters, so it schedules another
        // executeBindings.
        dirty = true;
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending whenever the view model was set or an observed field changed since the last
        // bind.
        return dirty;
    }

    @Override
    public void invalidateAll() {
        // Marks dirty before requesting the rebind, so hasPendingBindings already answers true
        // while the rebind waits.
        dirty = true;
        requestRebind();
    }
}
