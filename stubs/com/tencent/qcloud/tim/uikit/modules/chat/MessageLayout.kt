// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.modules.chat

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.qcloud.tim.uikit.ImServer

/** The messages of one conversation, oldest first, each beside the avatar; the user's own on the right. */
class MessageLayout(context: Context) : LinearLayout(context) {
    private var avatar = 0
    private var avatarRadius = 0
    private val observer = object : DataSetObserver() {
        override fun onChanged() = showMessages()
    }
    private val roundAvatar = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) =
            outline.setRoundRect(0, 0, view.width, view.height, avatarRadius * resources.displayMetrics.density)
    }
    internal var conversationId = ""
        set(value) {
            field = value
            showMessages()
        }

    init {
        orientation = VERTICAL
    }

    fun setAvatar(resId: Int) {
        avatar = resId
        showMessages()
    }

    /** Corner radius of the avatar, in dp. */
    fun setAvatarRadius(radius: Int) {
        avatarRadius = radius
        showMessages()
    }

    /**
     * Each change clears and rebuilds every row from ImServer, whereas TUIKit's MessageLayout is a
     * RecyclerView filled by an adapter that scrolls by itself, not a LinearLayout inside a
     * ScrollView.
     */
    private fun showMessages() {
        removeAllViews()
        val size = (40 * resources.displayMetrics.density).toInt()
        for (message in ImServer.messages[conversationId].orEmpty()) {
            val row = LinearLayout(context)
            row.layoutDirection = if (message.isSelf) LAYOUT_DIRECTION_RTL else LAYOUT_DIRECTION_LTR
            val icon = ImageView(context)
            if (avatar != 0) icon.setImageResource(avatar)
            icon.outlineProvider = roundAvatar
            icon.clipToOutline = true
            val text = TextView(context)
            text.text = message.extra
            text.setPadding(size / 4, 0, size / 4, 0)
            row.addView(icon, LayoutParams(size, size))
            row.addView(text)
            addView(row)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ImServer.changes.registerObserver(observer)
        showMessages()
    }

    override fun onDetachedFromWindow() {
        ImServer.changes.unregisterObserver(observer)
        super.onDetachedFromWindow()
    }
}
