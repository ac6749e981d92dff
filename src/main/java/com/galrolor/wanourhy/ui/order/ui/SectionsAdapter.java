/*
 * Pager adapter for the order tabs. Position picks the fragment, the position is also handed to
 * the fragment, and TAB_TITLES sets both the tab count and each tab's title.
 */
package com.galrolor.wanourhy.ui.order.ui;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galrolor.wanourhy.R;

/**
 * The five order tabs: all, unpaid, to ship, to receive and to rate, in the order of TAB_TITLES.
 */
public class SectionsAdapter extends FragmentPagerAdapter {
    /**
     * Its length is the page count, and index i is the title of page i, so any new tab needs a
     * title here and a case in getItem.
     */
    private static final int[] TAB_TITLES = new int[]{
            R.string.tab_text_1,
            R.string.tab_text_2,
            R.string.tab_text_3,
            R.string.tab_text_4,
            R.string.tab_text_5
    };
    private final Context mContext;

    public SectionsAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 1 to 4 have their own fragment; 0 and any other position fall through to the
        // all-orders fragment.
        switch (position) {
            case 1:
                return OrderPayFragment.newInstance(position);
            case 2:
                return OrderSendFragment.newInstance(position);
            case 3:
                return OrderGetFragment.newInstance(position);
            case 4:
                return OrderRateFragment.newInstance(position);
            default:
                return OrderAllFragment.newInstance(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Looked up by position in TAB_TITLES, which has entries for positions 0 to 4.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // Five titles give five pages.
        return TAB_TITLES.length;
    }
}
