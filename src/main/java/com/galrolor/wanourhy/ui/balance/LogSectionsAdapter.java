/*
 * Feeds the balance pager. getCount returns two, the length of TAB_TITLES. getItem creates
 * CashOutFragment for position 0 and InComeFragment for position 1, and getPageTitle reads the
 * matching string resource so TabLayout can label each tab.
 */
package com.galrolor.wanourhy.ui.balance;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.galrolor.wanourhy.R;
import com.galrolor.wanourhy.ui.order.ui.OrderAllFragment;

public class LogSectionsAdapter extends FragmentPagerAdapter {
    private static final int[] TAB_TITLES = new int[]{
            R.string.tab_text_6,
            R.string.tab_text_7
    };
    private final Context mContext;

    public LogSectionsAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the fragment manager does not yet hold a
        // fragment for the position, which is passed on to newInstance.
        switch (position) {
            case 0:
                return CashOutFragment.newInstance(position);
            case 1:
                return InComeFragment.newInstance(position);
            default:
                return OrderAllFragment.newInstance(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position indexes TAB_TITLES directly, so it must stay below getCount.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
