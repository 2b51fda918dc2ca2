/*
 * Keeps its own list of fragments in step with the FragmentManager back stack. addFragment hides
 * every tracked fragment, then adds and shows the new one in a single transaction that is put on
 * the back stack; popFragment pops that stack and drops the last list entry. A pending shared
 * element, when both view and name are set, goes with the next add and is then cleared. The list
 * and the back stack stay aligned only while every push and pop goes through these two methods.
 */
package com.quaritix.gphmart.c

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * @desc: 栈管理，支持共享元素动画
 */
class FragmentStack(private val manager: FragmentManager, private var containerId: Int) {

    private val fragments = ArrayList<Fragment>()
    private var transitionView: View? = null
    private var transitionName: String? = null
    val size: Int
        get() = fragments.size

    fun addFragment(fragment: Fragment) {
        val transaction = manager.beginTransaction()
        //需要切换fragment前进方向时的目标，显示目标，之前目标隐藏，中间就通过这一步来完成
        hideAll(transaction)
        // Clears the pending pair whether or not it was used, so a shared element applies to one
        // transaction at most.
        applyPendingSharedElement(transaction)
        transaction.add(containerId, fragment)

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Pressing back pops this whole transaction, which reverses the hides and the add
        // together.
        transaction.addToBackStack(null)

        transaction.show(fragment)
        // Added after hideAll has run, so that loop never includes the new fragment.
        fragments.add(fragment)

        transaction.commit()
    }

    private fun applyPendingSharedElement(transaction: FragmentTransaction){
        if (transitionView != null && transitionName != null) {
            transaction.addSharedElement(transitionView!!, transitionName!!)
        }
        transitionView = null
        transitionName = null
    }

    fun popFragment() {
        manager.popBackStack()
        // On an empty list, size - 1 is -1 and removeAt throws IndexOutOfBoundsException.
        fragments.removeAt(size - 1)
    }

    private fun hideAll(transaction: FragmentTransaction) {
        for (i in 0 until size) {
            val fragment = fragments[i]
            transaction.hide(fragment)
        }

    }
}
