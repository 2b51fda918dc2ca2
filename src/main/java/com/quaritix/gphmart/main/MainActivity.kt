/*
 * Hosts the three main pages in one container: a tab pick on the bottom bar calls showPage, which
 * hides every added page and shows the picked one, adding it on its first visit, so each fragment
 * keeps its state across switches. OrdersFragment nests two order lists in a ViewPager with tabs.
 */
package com.quaritix.gphmart.main

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.google.android.material.tabs.TabLayout
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.R
import com.quaritix.gphmart.a.TabPagerAdapter
import com.quaritix.gphmart.e.BottomNavHelper
import com.quaritix.gphmart.main.bill.list.BillListFragment
import com.quaritix.gphmart.main.conversation.ConversationFragment
import com.quaritix.gphmart.main.mine.MineFragment

/**
 * 主页：底部导航切换 订单、消息、我的 三个页面
 */
class MainActivity : BaseActivity() {

    /**
     * The index order must match the bar items added below: 0 orders, 1 messages, 2 mine.
     */
    private val pages = arrayOf<Fragment>(OrdersFragment(), ConversationFragment(), MineFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val bar = findViewById<BottomNavigationBar>(R.id.bnb_main)
        bar.setMode(BottomNavigationBar.MODE_FIXED)
            .addItem(BottomNavigationItem(R.drawable.ic_main_orders, "订单"))
            .addItem(BottomNavigationItem(R.drawable.ic_main_messages, "消息"))
            .addItem(BottomNavigationItem(R.drawable.ic_main_mine, "我的"))
            .setTabSelectedListener(object : BottomNavigationBar.SimpleOnTabSelectedListener() {
                override fun onTabSelected(position: Int) = showPage(position)
            })
            .initialise()
        BottomNavHelper.adjustBottomNavigationTabs(this, bar, 14, 24)
        // Shows the orders page directly at start, before any tab is picked.
        showPage(0)
    }

    /**
     * 切换到订单页
     */
    fun switchView2Main() {
        // Selects through the bar, so the highlighted tab moves along with the page.
        findViewById<BottomNavigationBar>(R.id.bnb_main).selectTab(0)
    }

    private fun showPage(position: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Hiding every added page first leaves only the picked one visible; pages not yet added
        // are skipped.
        pages.filter { it.isAdded }.forEach { transaction.hide(it) }
        // A page is added to fl_main_content only on its first visit; later visits just show it.
        if (pages[position].isAdded) transaction.show(pages[position]) else transaction.add(R.id.fl_main_content, pages[position])
        // commitNow applies the change at once, so isAdded is current for the next switch.
        transaction.commitNow()
    }
}

/**
 * 订单页：全部订单、待发货 两个标签
 */
class OrdersFragment : Fragment(R.layout.fragment_orders) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pager = view.findViewById<ViewPager>(R.id.vp_orders)
        // childFragmentManager keeps the two lists inside this fragment; titles and fragments pair
        // up by index.
        pager.adapter = TabPagerAdapter(childFragmentManager, arrayOf("全部订单", "待发货"),
            arrayOf(BillListFragment.newInstance("全部订单"), BillListFragment.newInstance("待发货")))
        // The tabs take their count and titles from the pager's adapter.
        view.findViewById<TabLayout>(R.id.tl_orders).setupWithViewPager(pager)
    }
}
