// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.utils

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

object PopWindowUtil {
    /** Shows windowView in a popup at (x, y) of parent's window; a touch outside closes it. */
    fun popupWindow(windowView: View, parent: View, x: Int, y: Int): PopupWindow {
        val popup = PopupWindow(windowView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.isOutsideTouchable = true
        popup.showAtLocation(parent, Gravity.TOP or Gravity.START, x, y)
        return popup
    }
}
