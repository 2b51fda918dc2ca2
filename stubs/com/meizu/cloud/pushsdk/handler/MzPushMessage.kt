// Stand-in for the Meizu push SDK's notification message (com.meizu.cloud.pushsdk.handler.MzPushMessage): not the real SDK.
package com.meizu.cloud.pushsdk.handler

data class MzPushMessage(val title: String?, val content: String?)
