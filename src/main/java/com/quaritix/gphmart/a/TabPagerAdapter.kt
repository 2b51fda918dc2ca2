/*
 * Serves a ViewPager from a fixed fragment array and a parallel title array. The page count comes
 * from fragments only, so titles needs at least as many entries, or getPageTitle throws.
 */
package com.quaritix.gphmart.a

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TabPagerAdapter(fm: FragmentManager, titles: Array<String>, fragments: Array<Fragment>) : FragmentPagerAdapter(fm) {

    private val titles: Array<String>

    private val fragments: Array<Fragment>

    init {
        this.titles = titles
        this.fragments = fragments
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
