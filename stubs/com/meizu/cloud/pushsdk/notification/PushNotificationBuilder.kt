// Stand-in for the Meizu push SDK's notification builder (com.meizu.cloud.pushsdk.notification.PushNotificationBuilder): not the real SDK.
package com.meizu.cloud.pushsdk.notification

class PushNotificationBuilder
