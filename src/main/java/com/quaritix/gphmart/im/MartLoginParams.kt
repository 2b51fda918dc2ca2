package com.quaritix.gphmart.im

import android.content.Context

/**
 * What the result of an IM login needs: the context it runs on and the caller's listener.
 */
class MartLoginParams(val context: Context, val callback: (Boolean, String) -> Unit)
