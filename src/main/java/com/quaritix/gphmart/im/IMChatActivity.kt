/*
 * Opens a chat screen from either a mart id or a ChatInfo passed in the intent. The mart route
 * posts the id with the stored token to the contact-customer-service endpoint, and
 * MartInfoResponseHandler handles the reply. The ChatInfo route goes straight to initChatLayout,
 * which sets up the chat layout, the title bar and the send handler. openChatFromMart builds a
 * one-to-one ChatInfo from a MartInfoModel and also ends in initChatLayout; the companion exposes
 * it to code outside the class. Media permissions are requested at startup unless a stored flag
 * says otherwise, and the permission callbacks show a dialog that can request them again.
 */
package com.quaritix.gphmart.im

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.net.http.client.HttpClient
import app.request.RequestHelper
import com.quaritix.gphmart.BaseActivity
import com.quaritix.gphmart.R
import com.quaritix.gphmart.model.MartInfoModel
import com.quaritix.reslib.utils.PrefUtils
import com.quaritix.reslib.utils.StatusBarUtils
import com.quaritix.reslib.utils.WaitingDialogManager
import com.quaritix.reslib.utils.WindowUtils
import com.quaritix.reslib.widget.ConfirmDialog
import com.loopj.android.http.RequestParams
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout

class IMChatActivity : BaseActivity() {

    /**
     * Empty means no mart id came with the intent, and onCreate then takes the ChatInfo route.
     */
    private var martId: String = ""
    /**
     * Set only in initChatLayout, so reading it before either chat route has run throws.
     */
    private lateinit var titleBar: TitleBarLayout
    /**
     * Looked up on every read, so it only resolves after setContentView; MessageSendHandler also
     * uses it to send.
     */
    internal val cl_im_chat: ChatLayout get() = findViewById(R.id.cl_im_chat)

    companion object {
        // Lets code outside the class reach the private openChatFromMart for a given activity.
        fun startChatWithMart(activity: IMChatActivity, martInfoModel: MartInfoModel) {
            activity.openChatFromMart(martInfoModel)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_im_chat)
        StatusBarUtils.setup(this)
        WindowUtils.setupWindow(window)
        tryImLoginFromCache()

        // Only request media permissions if the user hasn't previously denied them
        if (PrefUtils.get(this, "IMChatPermissionsDenied", "0").toString() == "0") {
            requestMediaPermissions()
        }

        // A non-empty mart id takes precedence over any ChatInfo extra; with neither, the screen
        // shows a message and finishes.
        martId = intent.getStringExtra(Constants.KEY_MART_ID) ?: ""
        if (martId.isNotEmpty()) {
            fetchCustomerService(martId)
        } else {
            val chatInfo = intent.getSerializableExtra(Constants.CHAT_INFO) as ChatInfo?
            if (chatInfo != null) {
                initChatLayout(chatInfo)
            } else {
                showRationaleMessage("聊天拉取失败")
                finish()
            }
        }
    }

    internal fun requestMediaPermissions() {
        // The request code 257 comes back to the callbacks below, none of which look at it.
        requestAppPermissions(
            arrayOf(
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO",
                "android.permission.CAMERA"
            ), 257
        )
    }

    // Called when the requested permissions are granted.
    override fun onPermissionsGranted(requestCode: Int) {
        // Clear the flag that user has denied permissions
        PrefUtils.put(this, "IMChatPermissionsDenied", "0")
    }

    // Called when permissions request is processed.
    override fun onPermissionsDenied(requestCode: Int, permissions: List<String>) {
        // Offers to close through ChatPermissionDeniedFlagSaver or to ask again; back or an
        // outside tap also dismisses it.
        val dialog = ConfirmDialog.DialogBuilder(this)
        dialog.setTitle("提示")
        dialog.setContent("发送语音消息、图片消息、拍照消息需要这些权限。关闭后需要手动设置才能开启。")
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setCancelButton("关闭", ChatPermissionDeniedFlagSaver(this))
        dialog.setSettingButton("开启") {
            requestMediaPermissions()
        }
        dialog.show()
    }

    override fun onPermissionsNeedRationale(requestCode: Int, permissions: List<String>) {
        // Same dialog as the denied case, except that closing goes to
        // ChatPermissionDeniedFlagSetter instead.
        val dialog = ConfirmDialog.DialogBuilder(this)
        dialog.setTitle("提示")
        dialog.setContent("发送语音消息、图片消息、拍照消息需要这些权限。关闭后需要手动设置才能开启。")
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setCancelButton("关闭", ChatPermissionDeniedFlagSetter(this))
        dialog.setSettingButton("开启") {
            requestMediaPermissions()
        }
        dialog.show()
    }

    private fun initChatLayout(chatInfo: ChatInfo) {
        // Default setup comes first; the title bar, message layout and input layout are then
        // customised on top of it.
        cl_im_chat.initDefault()
        cl_im_chat.chatInfo = chatInfo
        titleBar = cl_im_chat.titleBar
        titleBar.setOnLeftClickListener(BackClickListener(this))
        // The right title-bar icon is hidden, leaving the left action, which finishes the screen.
        titleBar.rightIcon.visibility = View.GONE
        cl_im_chat.messageLayout.setAvatar(R.mipmap.img_head)
        cl_im_chat.messageLayout.setAvatarRadius(4)
        cl_im_chat.messageLayout.setBackgroundColor(ContextCompat.getColor(baseContext, R.color.color_bg_page))
        // Messages sent from the input bar go through MessageSendHandler back into
        // cl_im_chat.sendMessage.
        cl_im_chat.inputLayout.setMessageHandler(MessageSendHandler(this))
    }

    private fun openChatFromMart(martInfoModel: MartInfoModel) {
        val chatInfo = ChatInfo()
        // If the model has no data, both name and id stay null; C2C makes this a one-to-one
        // conversation with the mart user.
        chatInfo.chatName = martInfoModel.data?.martName
        chatInfo.id = martInfoModel.data?.martUserID
        chatInfo.type = TIMConversationType.C2C
        initChatLayout(chatInfo)
    }

    private fun fetchCustomerService(martId: String) {
        // The token falls back to an empty string when none is stored.
        val paramsMap = mapOf(
            "token" to PrefUtils.get(baseContext, "token", "").toString(),
            "martId" to martId
        )

        val hostContext = getHostContext()
        // Without a host context nothing is shown or sent, and the chat layout stays
        // uninitialised.
        if (hostContext != null) {
            // The waiting dialog is shown before the request; MartInfoResponseHandler receives the
            // same host context along with this activity.
            WaitingDialogManager.showWaitingDialog(hostContext)
            val params = RequestParams()
            for ((key, value) in paramsMap) {
                params.put(key, value)
            }
            // The same endpoint path is also handed to the handler as its second argument.
            val url = RequestHelper.baseUrl + "/tencentIM/contactCustomerServiceByMart"
            HttpClient.send(url, params, MartInfoResponseHandler(
                this, "/tencentIM/contactCustomerServiceByMart", hostContext, true, this
            ))
        }
    }
}
