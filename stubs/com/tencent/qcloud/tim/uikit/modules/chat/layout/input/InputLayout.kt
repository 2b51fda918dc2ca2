// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.tencent.imsdk.TIMManager
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

/** A text field and a "发送" button, which hands the typed text as a MessageInfo to the MessageHandler. */
class InputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface MessageHandler {
        fun sendMessage(messageInfo: MessageInfo)
    }

    private var messageHandler: MessageHandler? = null

    init {
        val input = EditText(context)
        val send = Button(context)
        send.text = "发送"
        send.setOnClickListener {
            val text = input.text.toString()
            if (text.isNotEmpty()) {
                messageHandler?.sendMessage(MessageInfo(TIMManager.getInstance().loginUser, text, true))
                input.setText("")
            }
        }
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(send)
    }

    fun setMessageHandler(handler: MessageHandler) {
        messageHandler = handler
    }
}
