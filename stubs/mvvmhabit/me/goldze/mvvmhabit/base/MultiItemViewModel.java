// Stand-in for MVVMHabit's MultiItemViewModel: an ItemViewModel for lists that mix several item kinds.
package me.goldze.mvvmhabit.base;

/**
 * This stub keeps no item type, unlike the library's, which has multiItemType() and getItemType().
 */
public class MultiItemViewModel<VM extends BaseViewModel> extends ItemViewModel<VM> {
    public MultiItemViewModel(VM viewModel) {
        super(viewModel);
    }
}
