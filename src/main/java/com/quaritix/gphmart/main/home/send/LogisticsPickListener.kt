/*
 * Copies the chosen company's number and name onto SendActivity, shows the name in the logistics
 * field and closes the picker. Null values become empty strings, so a company without a number
 * still fails the empty check in validateAndConfirm.
 */
package com.quaritix.gphmart.main.home.send

import android.view.View
import android.widget.TextView
import com.quaritix.gphmart.R
import com.quaritix.gphmart.f.LogisticsDialog
import com.quaritix.gphmart.model.LogisticsModel

/**
 * 物流公司选择回调函数
 */
class LogisticsPickListener(
    private val datas: Array<LogisticsModel.Data>,
    private val handler: ExpressCompaniesResponseHandler
) : LogisticsDialog.ItemClickListener {
    override fun onItemClick(position: Int, view: View?) {
        handler.activity.expressNumber = datas[position].companyNumber ?: ""
        handler.activity.expressCompanyName = datas[position].companyName ?: ""
        val tv = handler.activity.findViewById<TextView>(R.id.tv_send_logistics_name)
        tv.text = handler.activity.expressCompanyName
        // 关闭物流选择弹窗
        handler.activity.logisticsDialog?.dismiss()
    }
}
