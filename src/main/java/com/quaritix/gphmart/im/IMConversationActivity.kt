/*
 * Shows the conversation list plus a pop menu holding a chat_top action and a chat_delete action.
 * onCreate sets the layout and calls initConversationView, which attaches the item listeners,
 * hides the list's own title bar and fills popMenuActions. Later, showPopMenuAt reads that list,
 * relabels the top action to match the chosen conversation and opens a popup that closes itself
 * after ten seconds. The companion exposes the action list, the current popup and the show-menu
 * call to code outside the class. Back navigation may start MainActivity before the normal back
 * handling runs.
 */
package com.quaritix.gphmart.im

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.R
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.reslib.utils.NetworkUtils
import com.quaritix.reslib.utils.StatusBarUtils
import com.quaritix.reslib.utils.ToastHelper
import com.quaritix.reslib.utils.WindowUtils
import com.tencent.qcloud.tim.uikit.component.action.PopDialogAdapter
import com.tencent.qcloud.tim.uikit.component.action.PopMenuAction
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.utils.PopWindowUtil
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class IMConversationActivity : BaseActivity() {

    /**
     * All three are replaced on each showPopMenuAt call; popupWindow stays null until the first
     * menu opens.
     */
    private var popMenuList: ListView? = null
    private var popDialogAdapter: PopDialogAdapter? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Reads popupWindow when it runs, so it closes whichever popup is current at that moment.
     */
    private val popupDismiss = Runnable { popupWindow?.dismiss() }

    /**
     * Shared, mutable list: showPopMenuAt rewrites the top action's label in place, so the same
     * objects carry the latest label between menus.
     */
    private val popMenuActions = ArrayList<PopMenuAction>()
    /**
     * Each of these getters calls findViewById on every access, so they only resolve after
     * setContentView.
     */
    private val iv_tool_bar_back: View get() = findViewById(R.id.iv_tool_bar_back)
    private val v_tool_bar_line: View get() = findViewById(R.id.v_tool_bar_line)
    private val tv_tool_bar_title: TextView get() = findViewById(R.id.tv_tool_bar_title)
    private val cl_im_conversation: ConversationLayout get() = findViewById(R.id.cl_im_conversation)
    private val cl_im_conversation_root: View get() = findViewById(R.id.cl_im_conversation_root)

    companion object {
        // These accessors give code outside the class the private action list, the popup and the
        // menu call.
        fun getPopMenuActions(activity: IMConversationActivity) : ArrayList<PopMenuAction> {
            return activity.popMenuActions
        }

        fun showPopMenu(activity: IMConversationActivity, view: View, index: Int, info: ConversationInfo) {
            activity.showPopMenuForView(view, index, info)
        }

        fun getPopupWindow(activity: IMConversationActivity) : PopupWindow? {
            return activity.popupWindow
        }

        // Read in onBackPressed; while false, back goes through the network check and may start
        // MainActivity.
        private var skipBackNavigation = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_conversation)
        StatusBarUtils.setup(this)
        WindowUtils.setupWindow(window)
        initConversationView()
    }

    private fun initConversationView() {
        iv_tool_bar_back?.onClick {
            // Respond to navigation bar back button
            onBackPressed()
        }
        v_tool_bar_line?.visibility = View.VISIBLE
        tv_tool_bar_title?.text = "会话消息"
        cl_im_conversation.initDefault()
        cl_im_conversation.conversationList.setOnItemClickListener(ConversationItemClickListener(this))
        cl_im_conversation.conversationList.setOnItemLongClickListener(ConversationItemLongClickListener(this))
        // The list's own title bar is hidden; the activity's toolbar title and line are shown
        // instead.
        cl_im_conversation.titleBar.visibility = View.GONE
        initPopMenuActions()
    }

    private fun initPopMenuActions() {
        // Built as chat_top then chat_delete and kept in that order in popMenuActions.
        val menuActions: MutableList<PopMenuAction> = ArrayList()
        var action = PopMenuAction()
        action.actionName = resources.getString(R.string.chat_top)
        action.actionClickListener = ConversationSetTopActionListener(this)
        menuActions.add(action)
        action = PopMenuAction()
        action.actionClickListener = ConversationDeleteActionListener(this)
        action.actionName = resources.getString(R.string.chat_delete)
        menuActions.add(action)

        // Clearing first keeps a repeat call from duplicating the two actions.
        popMenuActions.clear()
        popMenuActions.addAll(menuActions)
    }

    override fun onBackPressed() {
        // Whichever branch runs, super.onBackPressed follows; when the check fails, only a
        // no-network toast is shown and MainActivity is not started.
        if (!skipBackNavigation) {
            if (!NetworkUtils.LoginChecker.check(this@IMConversationActivity)) {
                ToastHelper.showNoNetworkToast(this@IMConversationActivity)
            } else {
                this.startActivity<MainActivity>()
            }
        }
        super.onBackPressed()
    }

    private fun showPopMenuAt(index: Int, info: ConversationInfo, x: Float, y: Float) {
        // With no actions there is nothing to show, so no popup or dismiss timer is created.
        if (popMenuActions.size == 0) {
            return
        }
        val contentView = LayoutInflater.from(baseContext).inflate(R.layout.pop_menu_layout, null)
        popMenuList = contentView.findViewById(R.id.pop_menu_list)
        // The item listener is bound to this conversation's index and info, so each menu acts on
        // the row it was opened for.
        popMenuList?.setOnItemClickListener(PopMenuItemClickListener(this, index, info))

        val count = popMenuActions.size
        for (i in 0 until count) {
            val action = popMenuActions[i]
            // Labels are swapped by comparing against the resource strings: when isTop is true,
            // chat_top becomes quit_chat_top, and otherwise quit_chat_top turns back into
            // chat_top. For example, after a menu for a topped row, opening one for a normal row
            // restores chat_top.
            if (info.isTop) {
                if (action.actionName == resources.getString(R.string.chat_top)) {
                    action.actionName = resources.getString(R.string.quit_chat_top)
                }
            } else {
                if (action.actionName == resources.getString(R.string.quit_chat_top)) {
                    action.actionName = resources.getString(R.string.chat_top)
                }
            }
        }
        // The popup being replaced is closed first.
        popupWindow?.dismiss()
        // A fresh adapter gets the same list, so it shows the labels just rewritten.
        popDialogAdapter = PopDialogAdapter()
        popMenuList?.adapter = popDialogAdapter
        popDialogAdapter?.setDataSource(popMenuActions)

        // x and y are truncated to whole pixels and passed to PopWindowUtil together with the root
        // view.
        popupWindow = PopWindowUtil.popupWindow(contentView, cl_im_conversation_root, x.toInt(), y.toInt())
        // Auto-dismisses after 10000 ms. The dismiss of an earlier menu is cancelled, so each
        // menu gets its full ten seconds.
        cl_im_conversation_root.removeCallbacks(popupDismiss)
        cl_im_conversation_root.postDelayed(popupDismiss, 10000)
    }

    private fun showPopMenuForView(view: View, index: Int, info: ConversationInfo) {
        val x: Float = view.x
        // x is the view's left edge and y its vertical middle, taken from view.x and view.y.
        // height / 2 is integer division, so a y of 300 and a height of 121 give 300 + 60 = 360.
        val y: Float = view.y + view.height / 2
        showPopMenuAt(index, info, x, y)
    }
}
