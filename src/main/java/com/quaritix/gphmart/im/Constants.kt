/*
 * Shared string keys; IMChatActivity reads KEY_MART_ID and CHAT_INFO as extras from the intent
 * that launches it.
 */
package com.quaritix.gphmart.im

object Constants {
    const val IM_LOG = "imLog"
    const val IM_ACCOUNT = "imAccount"
    const val IM_NICK_NAME = "imNickName"
    const val IM_SIG = "imSig"
    val USERINFO = "userInfo"
    val PWD = "password"
    val ROOM = "room"
    val AUTO_LOGIN = "auto_login"
    val LOGOUT = "logout"
    val ICON_URL = "icon_url"
    val CHAT_INFO = "chatInfo"
    const val KEY_MART_ID = "martId"
}
