/*
 * Robolectric tests of the IM conversation list, the chat screen and the renewal of IM
 * credentials, with merchant 1001 logged in. The rule starts a fresh API server and saves the
 * merchant's login before each test, and setUp empties ImServer's shared lists so no conversation
 * or message carries over from an earlier test. The helpers flatten only the views actually shown,
 * and most checks are made on their texts: a conversation row is a TextView whose text holds a
 * newline between title and latest message. Screens are built with Robolectric and driven by
 * clicks, long clicks and the idle calls that let their posted work run.
 */
package com.quaritix.gphmart.im

import com.quaritix.gphmart.TestSupport
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.quaritix.gphmart.R
import com.quaritix.gphmart.main.MainActivity
import com.quaritix.reslib.utils.PrefUtils
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.ImServer
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Conversations, chat and the 6206 recovery of IM credentials on the IM stand-in, merchant 1001 logged in. */
@RunWith(RobolectricTestRunner::class)
class ImTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * TestSupport.Server(loggedIn = true) starts the server and saves the token, IM account and
     * sig before each test, then stops the server afterwards.
     */
    @get:Rule
    val server = TestSupport.Server(loggedIn = true)

    @Before
    fun setUp() {
        // These ImServer collections are shared across tests, so each test empties them first.
        ImServer.conversations.clear()
        ImServer.messages.clear()
        ImServer.signedInElsewhere.clear()
    }

    /**
     * Runs the posted tasks and moves the main looper's clock forward by ms; the default 0 only
     * runs what is already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Each wait round moves the clock 50 ms, so the 500 rounds in TestSupport.waitFor cover up to
     * 25 s of looper time.
     */
    private fun waitFor(done: () -> Boolean) = TestSupport.waitFor(50, done)

    /**
     * A depth-first walk that lists a parent before its children. Any view with isShown false is
     * left out together with its whole subtree, so views that are hidden or off-page never appear
     * in the results.
     */
    private fun views(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

    /** The conversation rows shown: "title\nlatest message". */
    private fun rows(v: View) = texts(v).filter { it.contains('\n') }

    /**
     * Matches on the title followed by the newline, so a title cannot match another row that
     * merely begins with the same characters; throws if no shown row has that title.
     */
    private fun row(v: View, title: String) = views(v).filterIsInstance<TextView>().first { it.text.startsWith("$title\n") }

    private fun send(chat: View, text: String) {
        // single() fails unless exactly one EditText is shown, which makes sure the text goes into
        // the chat's input field.
        views(chat).filterIsInstance<EditText>().single().setText(text)
        views(chat).filterIsInstance<TextView>().first { it.text == "发送" }.performClick()
        idle()
    }

    @Test
    fun messagesPageListsConversationTapOpensChatAndSentMessageIsShown() {
        // Puts one incoming message on the IM server, from the buyer_7 account, with a display
        // name and text that the assertions below check.
        ImServer.deliver("buyer_7", "有货吗", "张伟")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab 1 of the bottom bar is the page that lists conversations.
        main.findViewById<BottomNavigationBar>(R.id.bnb_main).selectTab(1)
        idle()
        val page = main.window.decorView
        assertEquals(listOf("张伟\n有货吗"), rows(page))

        row(page, "张伟").performClick()
        // The tap only records an intent, and the next lines build the chat screen from that
        // intent.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(IMChatActivity::class.java.name, intent.component!!.className)
        val info = intent.getSerializableExtra(Constants.CHAT_INFO) as ChatInfo
        assertEquals("buyer_7" to "张伟", info.id to info.chatName)

        val activity = Robolectric.buildActivity(IMChatActivity::class.java, intent).setup().get()
        val chat = activity.window.decorView
        // Texts are read from the message list alone, so the chat title and the input field do not
        // get mixed in.
        val messages = activity.findViewById<ChatLayout>(R.id.cl_im_chat).messageLayout
        assertTrue("张伟" in texts(chat))
        assertEquals(listOf("有货吗"), texts(messages))
        send(chat, "现货，今天发")
        assertEquals(listOf("有货吗", "现货，今天发"), texts(messages))
        // The conversation page built earlier in this test is still alive, and its row now shows
        // the message just sent as the latest message.
        assertEquals(listOf("张伟\n现货，今天发"), rows(page))
    }

    @Test
    fun longPressPinsUnpinsAndDeletesAndBackGoesToMain() {
        ImServer.deliver("buyer_1", "早", "甲")
        // Moves the clock 10 ms so the second delivery is later, which puts the newer conversation
        // above the older one.
        idle(10)
        ImServer.deliver("buyer_2", "晚", "乙")
        val activity = Robolectric.buildActivity(IMConversationActivity::class.java).setup().get()
        val page = activity.window.decorView
        assertEquals(listOf("乙\n晚", "甲\n早"), rows(page))

        // Long press a row, check the menu's entries and choose the first; the menu closes.
        fun choose(title: String, vararg menu: String) {
            row(page, title).performLongClick()
            // The popup is read through the activity's static getPopupWindow accessor, and the
            // non-null assertion (!!) fails the test if no menu was opened.
            val popup = IMConversationActivity.getPopupWindow(activity)!!
            assertTrue(popup.isShowing)
            val list = popup.contentView.findViewById<ListView>(R.id.pop_menu_list)
            // Each label is built by calling the adapter's getView, which lets the test compare
            // the menu's entries in order and then click the first one.
            val labels = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) as TextView }
            assertEquals(menu.toList(), labels.map { it.text.toString() })
            list.performItemClick(labels[0], 0, 0)
            assertFalse(popup.isShowing)
            idle()
        }
        // Pinning puts the older conversation above the newer one, against the time order.
        choose("甲", "置顶", "删除")
        assertEquals(listOf("甲\n早", "乙\n晚"), rows(page))
        // A pinned row's menu offers the unpin entry in first place, and unpinning restores the
        // order by time.
        choose("甲", "取消置顶", "删除")
        assertEquals(listOf("乙\n晚", "甲\n早"), rows(page))

        row(page, "乙").performLongClick()
        val list = IMConversationActivity.getPopupWindow(activity)!!.contentView.findViewById<ListView>(R.id.pop_menu_list)
        assertEquals("删除", (list.adapter.getView(1, null, list) as TextView).text)
        // Item 1 is the delete entry. No view is passed to the click, so only the position and id
        // reach the listener.
        list.performItemClick(null, 1, 1)
        idle()
        assertEquals(listOf("甲\n早"), rows(page))
        // The delete reaches the IM server as well, not just the list on screen.
        assertEquals(listOf("buyer_1"), ImServer.conversations.map { it.id })

        activity.findViewById<View>(R.id.iv_tool_bar_back).performClick()
        idle()
        // The back arrow starts MainActivity and also finishes the conversation screen.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun chatWithMartIdFetchesTheMartAndChatsWithItsImUser() {
        // Only the mart id is passed, with no ChatInfo. The screen has to fetch the mart from the
        // API first, which is why the next lines wait for chatInfo.
        val intent = Intent(app, IMChatActivity::class.java).putExtra(Constants.KEY_MART_ID, "1002")
        val activity = Robolectric.buildActivity(IMChatActivity::class.java, intent).setup().get()
        val layout = activity.findViewById<ChatLayout>(R.id.cl_im_chat)
        waitFor { layout.chatInfo != null }
        // For mart 1002, the IM user id is mart_1002 and the chat name is the mart's name taken
        // from the API answer.
        assertEquals("mart_1002" to "老街粮油店", layout.chatInfo!!.id to layout.chatInfo!!.chatName)
        assertTrue("老街粮油店" in texts(activity.window.decorView))

        send(activity.window.decorView, "请问几点营业")
        // Sending to this chat creates exactly one conversation on the IM server, with the fetched
        // title and the sent text as its last message.
        val conversation = ImServer.conversations.single()
        assertEquals("mart_1002" to "老街粮油店", conversation.id to conversation.title)
        assertEquals("请问几点营业", conversation.lastMessage!!.extra)
    }

    @Test
    fun expiredSigIsRenewedWithTheSavedTokenAndImLogsIn() {
        // Overwrites the sig saved by the rule with one that the IM login will not accept, so the
        // screen has to renew the credentials using the saved token.
        val expired = Base64.encodeToString("mart_1001:1".toByteArray(), Base64.NO_WRAP)
        PrefUtils.put(app, "imSig", expired)
        Robolectric.buildActivity(IMConversationActivity::class.java).setup()
        waitFor { TIMManager.getInstance().loginUser == "mart_1001" }
        // The fresh credentials from /login/martTypeLogin are saved for the next start.
        val saved = PrefUtils.get(app, "imSig", "").toString()
        // The renewed sig must differ from the expired one and still decode to text starting with
        // the merchant's IM account followed by a colon.
        assertTrue(saved != expired && String(Base64.decode(saved, Base64.NO_WRAP)).startsWith("mart_1001:"))
    }
}
