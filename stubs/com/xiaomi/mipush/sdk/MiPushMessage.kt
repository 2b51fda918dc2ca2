// Stand-in for the Xiaomi push SDK's messages (com.xiaomi.mipush.sdk.MiPushMessage, MiPushCommandMessage): not the real SDK.
package com.xiaomi.mipush.sdk

data class MiPushMessage(val content: String?)

data class MiPushCommandMessage(val command: String?, val commandArguments: List<String>?, val resultCode: Long, val reason: String?)
