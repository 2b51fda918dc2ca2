package com.quaritix.gphmart.im

/**
 * 推送所需常量。
 * 开发者需要填入自己的appid，账号，appkey等信息。
 */
object PrivateConstants {
    /**
     * 华为的推送appid
     */
    val HW_PUSH_APPID = "YOUR_HW_PUSH_APPID"

    /**
     * 华为的推送 AppSecret
     */
    val HW_PUSH_SECRET = "YOUR_HW_PUSH_SECRET"

    /**
     * 小米的推送appid
     */
    val XM_PUSH_APPID = "YOUR_XM_PUSH_APPID"

    /**
     * 小米的推送appKey
     */
    val XM_PUSH_APPKEY = "YOUR_XM_PUSH_APPKEY"

    /**
     * 小米的推送 AppSecret
     */
    val XM_PUSH_SECRET = "YOUR_XM_PUSH_SECRET"

    /**
     * 魅族的推送appId
     */
    val MZ_PUSH_APPID = ""

    /**
     * 魅族的推送appKey
     */
    val MZ_PUSH_APPKEY = ""

    /**
     * vivo的推送appId
     */
    val VIVO_PUSH_APPID = ""

    /**
     * vivo的推送appKey
     */
    val VIVO_PUSH_APPKEY = ""

    /**
     * vivo推送Secret
     */
    val VIVO_PUSH_SECRET = ""

    /**
     * bugly 的appId
     */
    val BUGLY_APPID = ""

    /**
     * 华为push证书中的BuzId
     */
    val HW_PUSH_BUZID: Long = 8217

    /**
     * 小米push证书中的BuzId
     */
    val XM_PUSH_BUZID: Long = 8216

    /**
     * 魅族push证书中的BuzId
     */
    val MZ_PUSH_BUZID: Long = 0

    /**
     * vivopush后台BuzId
     */
    val VIVO_PUSH_BUZID: Long = 0
}
