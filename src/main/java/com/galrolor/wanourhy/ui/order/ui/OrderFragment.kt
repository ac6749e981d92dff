/*
 * Shows order pages in a ViewPager with a TabLayout tied to it, opening on the stored position.
 * The title bar's right text opens OrderSelectActivity.
 */
package com.galrolor.wanourhy.ui.order.ui

import android.content.Intent
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.ui.inv.OrderSelectActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import unnamed.BaseFragment

/**
 * The position is kept in the arguments, so a fragment that the system recreates opens the same
 * tab.
 */
class OrderFragment() : BaseFragment() {
    /**
     * getInt gives 0 when the key is absent, but requireArguments throws if no arguments bundle
     * was set at all.
     */
    val position: Int get() = requireArguments().getInt("position")

    constructor(position: Int) : this() {
        arguments = Bundle().apply { putInt("position", position) }
    }

    override fun initView() {
        super.initView()

        val sectionsPagerAdapter = SectionsAdapter(context,childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = sectionsPagerAdapter
        // Moves to the tab with a smooth scroll; this runs only after the adapter is set, so the
        // page exists.
        requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position,true)

        // setupWithViewPager fills the tabs from the pager's adapter, so it has to follow setting
        // the adapter.
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))

        val right = requireView().findViewById<CommonTitleBar>(
          R.id.titlebar
        ).rightTextView

        right.setOnClickListener {
          startActivity(
            Intent(
              context,
                      OrderSelectActivity::class.java
                  )
          )
        }
    }

    override fun getContentView(): Int {
        return R.layout.fragment_order
    }

}
