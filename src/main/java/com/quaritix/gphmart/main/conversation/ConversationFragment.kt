/*
 * Shows the IM conversation list, where a long press opens a pop menu with a pin entry and a
 * delete entry. initData sets up the toolbar, initialises the ConversationLayout, attaches the
 * click and long-click listeners and builds popMenuActions. A long press reaches showPopMenu,
 * which relabels the pin entry from the conversation's isTop flag, opens a popup near the row and
 * schedules PopupDismissRunnable. The listener classes reach views through getCachedView, an
 * id-to-view map that fills on demand and is cleared in onDestroyView.
 */
package com.quaritix.gphmart.main.conversation

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quaritix.gphmart.BaseFragment
import com.quaritix.gphmart.R
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil
import org.jetbrains.anko.sdk27.coroutines.onClick

class ConversationFragment : BaseFragment() {

    /**
     * Set again each time a menu opens, from a freshly inflated layout.
     */
    private var popMenuList: ListView? = null
    private var popDialogAdapter: PopDialogAdapter? = null
    /**
     * Internal so that PopMenuItemClickListener and PopupDismissRunnable can close the open menu.
     */
    internal var popupWindow: PopupWindow? = null
    private val popupDismiss = PopupDismissRunnable(this)
    /**
     * The adapter and PopMenuItemClickListener both index this list by row. The order set in
     * initPopMenuActions, pin first and delete second, is what maps a tapped row to its action.
     */
    internal val popMenuActions: ArrayList<PopMenuAction> = ArrayList()

    private var viewCache: HashMap<Int, View>? = null

    /**
     * The actions are built in a temporary list and then copied into popMenuActions in place, so
     * the list object the adapter and listeners hold never changes. Running this again resets the
     * pin label to chat_top.
     */
    private fun initPopMenuActions() {
        val actions = mutableListOf<PopMenuAction>()
        var action = PopMenuAction()
        action.actionName = resources.getString(R.string.chat_top)
        action.actionClickListener = ConversationTopActionListener(this)
        actions.add(action)

        action = PopMenuAction()
        action.actionClickListener = ConversationDeleteActionListener(this)
        action.actionName = resources.getString(R.string.chat_delete)
        actions.add(action)
        popMenuActions.clear()
        popMenuActions.addAll(actions)
    }

    /**
     * Needs the view to exist already. Before that, getCachedView returns null and the non-null
     * casts on cl_im_conversation and iv_tool_bar_back cannot succeed.
     */
    override fun initData() {
        getCachedView(R.id.iv_tool_bar_back)?.onClick {
            activity?.finish()
        }
        getCachedView(R.id.v_tool_bar_line)?.visibility = View.VISIBLE
        (getCachedView(R.id.tv_tool_bar_title) as TextView?)?.text = "会话消息"
        (getCachedView(R.id.iv_tool_bar_back) as ImageView).visibility = View.GONE

        (getCachedView(R.id.cl_im_conversation) as ConversationLayout).initDefault()

        (getCachedView(R.id.cl_im_conversation) as ConversationLayout)
            .conversationList.setOnItemClickListener(ConversationItemClickListener(this))
        (getCachedView(R.id.cl_im_conversation) as ConversationLayout)
            .conversationList.setOnItemLongClickListener(ConversationItemLongClickListener(this))
        (getCachedView(R.id.cl_im_conversation) as ConversationLayout)
            .titleBar.visibility = View.GONE
        initPopMenuActions()
    }


    internal fun showPopMenuForView(viewItem: View, position: Int, data: ConversationInfo) {
        // The menu is anchored at the row's left edge and vertical middle, in the parent's
        // coordinates. For example, a row at y=300 with height 120 gives y=360.
        showPopMenu(position, data, viewItem.x, viewItem.y + viewItem.height / 2)
    }

    private fun showPopMenu(position: Int, data: ConversationInfo, x: Float, y: Float) {
        // No menu is shown while there are no actions, for example before initData has run.
        if (popMenuActions.size == 0) {
            return
        }
        val popView = LayoutInflater.from(this.activity).inflate(R.layout.pop_menu_layout, null)
        popMenuList = popView.findViewById(R.id.pop_menu_list)
        popMenuList?.setOnItemClickListener(PopMenuItemClickListener(this, position, data))

        // 根据 conversationInfo的top属性设置pop菜单项的名字
        val size = popMenuActions.size
        // Labels are compared by string value, so the pin entry switches between chat_top and
        // quit_chat_top. A pinned conversation shows quit_chat_top and an unpinned one shows
        // chat_top. The delete label matches neither and is left alone. The change is written into
        // the shared actions, so it carries over to later menus.
        for (i in 0 until size) {
            val action = popMenuActions[i]
            if (data.isTop) {
                if (action.actionName == resources.getString(R.string.chat_top)) {
                    action.actionName = resources.getString(R.string.quit_chat_top)
                }
            } else {
                if (action.actionName == resources.getString(R.string.quit_chat_top)) {
                    action.actionName = resources.getString(R.string.chat_top)
                }

            }
        }

        // Each long press creates a new adapter and popup. popupWindow keeps only the latest one,
        // so the one it replaces is closed first.
        popupWindow?.dismiss()
        popDialogAdapter = PopDialogAdapter()
        popMenuList?.setAdapter(popDialogAdapter)

        popDialogAdapter?.setDataSource(popMenuActions)
        // Coordinates are truncated to Int. A dismiss is scheduled for 10000 ms later, replacing
        // the one of an earlier menu.
        popupWindow = PopWindowUtil.popupWindow(
            popView,
            getCachedView(R.id.cl_im_conversation_root) as ConstraintLayout,
            x.toInt(),
            y.toInt()
        )
        (getCachedView(R.id.cl_im_conversation_root) as ConstraintLayout).removeCallbacks(popupDismiss)
        (getCachedView(R.id.cl_im_conversation_root) as ConstraintLayout).postDelayed(
            popupDismiss,
            10000
        )
    }

    /**
     * Only successful lookups are cached. A missing id returns null and is looked up again on the
     * next call. Entries last until releaseResources clears the map, which keeps views of a
     * destroyed layout from being returned.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Clearing the map drops references to the old view hierarchy, so the next view gets fresh
     * lookups.
     */
    override fun releaseResources() {
        viewCache?.clear()
    }

    override fun getLayoutResId(): Int = R.layout.activity_im_conversation

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }
}
