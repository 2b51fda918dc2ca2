// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/** A bar with a "返回" control on the left, the title in the middle and an icon on the right. */
class TitleBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val leftGroup = TextView(context)
    internal val middleTitle = TextView(context)
    val rightIcon = ImageView(context)

    init {
        val pad = (12 * resources.displayMetrics.density).toInt()
        gravity = Gravity.CENTER_VERTICAL
        leftGroup.text = "返回"
        leftGroup.setPadding(pad, pad, pad, pad)
        middleTitle.gravity = Gravity.CENTER
        addView(leftGroup)
        addView(middleTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightIcon)
    }

    fun setOnLeftClickListener(listener: View.OnClickListener) {
        leftGroup.setOnClickListener(listener)
    }
}
