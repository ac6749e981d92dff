package com.galrolor.wanourhy.ui.order.ui

import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.galrolor.wanourhy.R
import com.galrolor.wanourhy.ui.inv.OrderSelectActivity
import com.wuhenzhizao.titlebar.widget.CommonTitleBar
import unnamed.BaseFragment

/**
 * The position is passed as a constructor argument, which is not kept when the system recreates
 * the fragment.
 */
class OrderFragment(val position: Int) : BaseFragment() {

    override fun initView() {
        super.initView()

        // childFragmentManager ties the page fragments to this fragment's lifecycle rather than to
        // the activity's.
        val sectionsPagerAdapter = SectionsAdapter(context,childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = sectionsPagerAdapter
        // Selects the tab given at construction; this has to happen before setupWithViewPager so
        // the tabs start on the same page.
        requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position,true)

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
