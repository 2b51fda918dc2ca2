// Stand-in for the Meizu push SDK's status messages (com.meizu.cloud.pushsdk.platform.message): not the real SDK.
package com.meizu.cloud.pushsdk.platform.message

class RegisterStatus(val pushId: String)

class UnRegisterStatus

class PushSwitchStatus

class SubTagsStatus

class SubAliasStatus
