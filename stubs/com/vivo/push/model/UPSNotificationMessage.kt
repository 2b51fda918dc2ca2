// Stand-in for the vivo push SDK's notification message (com.vivo.push.model.UPSNotificationMessage): not the real SDK.
package com.vivo.push.model

data class UPSNotificationMessage(val title: String?, val content: String?)
