/*
 * Keeps the two input sections of SendActivity in step with the chosen delivery type and sets
 * deliveryMode, which validateAndConfirm and postDelivery read. Only one section is visible at a
 * time.
 */
package com.quaritix.gphmart.main.home.send

import android.view.View
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.quaritix.gphmart.R

/**
 * 发货页面——物流方式选择
 */
internal class SendTypeCheckListener(private val activity: SendActivity) :
    RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any other checked id, including none, changes neither the layout nor deliveryMode.
        when (checkedId) {
            R.id.rb_send_type1 -> {
                activity.findViewById<ConstraintLayout>(R.id.cl_send_input1).visibility =
                    View.VISIBLE
                activity.findViewById<ConstraintLayout>(R.id.cl_send_input2).visibility =
                    View.GONE
                activity.deliveryMode = 0
            }
            R.id.rb_send_type2 -> {
                activity.findViewById<ConstraintLayout>(R.id.cl_send_input1).visibility =
                    View.GONE
                activity.findViewById<ConstraintLayout>(R.id.cl_send_input2).visibility =
                    View.VISIBLE
                activity.deliveryMode = 1
            }
        }
    }

}
