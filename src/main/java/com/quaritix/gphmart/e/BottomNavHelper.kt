/*
 * Restyles the tabs of a BottomNavigationBar by reading its private mTabContainer field through
 * reflection. For each tab in that container it sets the title text size in dp and gives the icon
 * new layout params: a square of iconSize dp, centred. dpToPx turns those dp values into pixels
 * with the screen density. Because the field and view ids are looked up by name, the result
 * depends on the library's internal layout matching them.
 */
package com.quaritix.gphmart.e

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.quaritix.gphmart.R

object BottomNavHelper{
    /** 将dp转换为与之相等的px  */
    fun dpToPx(context: Context, dpValue: Float): Float {
        // The added 0.5 rounds to the nearest pixel once the caller truncates with toInt: 25dp at
        // density 1.5 gives 37.5 + 0.5 = 38.0, so 38 px.
        return dpValue * context.resources.displayMetrics.density + 0.5f
    }

    /**
     * 修改底部导航的样式
     */
    fun adjustBottomNavigationTabs(context:Context, bottomNavigationBar:BottomNavigationBar, textSize:Int, iconSize:Int) {

        val mFields = bottomNavigationBar.javaClass.declaredFields
        for (field in mFields) {
            // Every declared field is made accessible, not just the one that matches the name.
            field.isAccessible = true
            if (field.name == "mTabContainer") {
                // Only IllegalAccessException is caught; a failed cast, or a missing title or icon
                // view cast to a non-null type, throws out of this method.
                try {
                    val container = field.get(bottomNavigationBar) as LinearLayout
                    val count = container.childCount
                    for (i in 0 until count) {
                        val item = container.getChildAt(i)
                        val title = item.findViewById<View>(R.id.fixed_bottom_navigation_title) as TextView
                        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize.toFloat())
                        val icon = item.findViewById<View>(R.id.fixed_bottom_navigation_icon) as ImageView
                        // These FrameLayout params replace the icon's previous ones completely, so
                        // any earlier margins or sizes are lost.
                        val layoutParams = FrameLayout.LayoutParams(dpToPx(context,iconSize.toFloat()).toInt(),
                            dpToPx(context,iconSize.toFloat()).toInt())
                        layoutParams.gravity = Gravity.CENTER
                        icon.layoutParams = layoutParams
                    }
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
