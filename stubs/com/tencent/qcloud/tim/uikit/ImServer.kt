// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit

import android.database.DataSetObservable
import android.util.Base64
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/**
 * What the IM server would do, in this process: it holds the conversations and their messages, accepts
 * or refuses logins, delivers incoming messages and puts a user offline. Tests and the start command drive it.
 * A user sig it accepts is Base64 of "account:expiry" (expiry in epoch seconds), as UserSigGenerator makes.
 */
object ImServer {
    /** Conversations, pinned first, then the latest message first. deliver() makes one for a new sender. */
    val conversations = ArrayList<ConversationInfo>()
    /** Messages by conversation id, oldest first. */
    val messages = HashMap<String, MutableList<MessageInfo>>()
    /** Accounts signed in on another device: their login here is refused with 6208. */
    val signedInElsewhere = HashSet<String>()
    /** Tells the views that show conversations or messages that these changed. */
    val changes = DataSetObservable()

    /** 0 when userSig is userId's and not expired; 6208 for an account signed in elsewhere; else 6206. */
    internal fun loginCode(userId: String, userSig: String): Int {
        if (userId in signedInElsewhere) return 6208
        val sig = runCatching { String(Base64.decode(userSig, Base64.NO_WRAP)) }.getOrDefault("")
        val expiry = sig.substringAfterLast(':').toLongOrNull() ?: 0
        return if (sig.substringBeforeLast(':') == userId && expiry > System.currentTimeMillis() / 1000) 0 else 6206
    }

    /** Adds the message to the conversation with id, made with title when there is none. */
    internal fun store(id: String, title: String, message: MessageInfo) {
        val conversation = conversations.find { it.id == id } ?: ConversationInfo(id, title).also { conversations.add(it) }
        conversation.lastMessage = message
        messages.getOrPut(id) { ArrayList() }.add(message)
        changed()
    }

    internal fun changed() {
        conversations.sortWith(compareByDescending<ConversationInfo> { it.isTop }.thenByDescending { it.lastMessage?.msgTime ?: 0 })
        changes.notifyChanged()
    }

    /** A message from the account from reaches the logged-in user: into the conversation with from, then to the message listeners. */
    fun deliver(from: String, text: String, title: String = from) {
        store(from, title, MessageInfo(from, text, false))
        TIMManager.getInstance().messageListeners.forEach { it.onNewMessages(mutableListOf(TIMMessage(from, text))) }
    }

    /** Puts the logged-in user offline (the account signed in elsewhere): IMEventListener.onForceOffline on each listener. */
    fun forceOffline() {
        TIMManager.getInstance().loginUser = ""
        TUIKit.imEventListeners.toList().forEach { it.onForceOffline() }
    }
}
