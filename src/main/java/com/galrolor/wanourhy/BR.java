package com.galrolor.wanourhy;

/**
 * Ids of the data-binding variables that the layouts declare.
 */
public class BR {
    public static final int _all = 0;
    /**
     * Together with _all and viewModel, this id is named back in convertBrIdToString, so the two
     * must stay in step.
     */
    public static final int adapter = 1;
    /**
     * ViewModelBinding.setVariable accepts only this id.
     */
    public static final int viewModel = 2;
}
