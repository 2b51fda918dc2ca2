package app.core.common.im

import android.util.Base64

/**
 * Makes the IM user sig of an account when the server gave none: Base64 of "account:expiry", the
 * expiry in epoch seconds, seven days on.
 */
object UserSigGenerator {
    private const val EXPIRE_SECONDS = 7 * 24 * 3600L

    fun genUserSig(account: String): String =
        Base64.encodeToString("$account:${System.currentTimeMillis() / 1000 + EXPIRE_SECONDS}".toByteArray(), Base64.NO_WRAP)
}
