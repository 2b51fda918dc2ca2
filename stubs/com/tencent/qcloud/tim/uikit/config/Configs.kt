// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.config

import com.tencent.imsdk.TIMSdkConfig

class CustomFaceConfig

class GeneralConfig

class TUIKitConfigs {
    var sdkConfig: TIMSdkConfig? = null
    var customFaceConfig: CustomFaceConfig? = null
    var generalConfig: GeneralConfig? = null
}
