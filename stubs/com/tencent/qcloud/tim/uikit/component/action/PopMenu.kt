// Stand-in for the Tencent IM UI kit TUIKit (com.tencent.qcloud.tim.uikit): in-process, in-memory; not the real kit.
package com.tencent.qcloud.tim.uikit.component.action

import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

interface PopActionClickListener {
    fun onActionClick(position: Int, data: Any?)
}

/** One entry of a pop menu: its name and what a click on it does. */
class PopMenuAction {
    var actionName = ""
    lateinit var actionClickListener: PopActionClickListener
}

/** Shows each action's name as a row of a pop menu list. */
class PopDialogAdapter : BaseAdapter() {
    private var actions: List<PopMenuAction> = emptyList()

    fun setDataSource(dataSource: List<PopMenuAction>) {
        actions = dataSource
        notifyDataSetChanged()
    }

    override fun getCount() = actions.size

    override fun getItem(position: Int) = actions[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val pad = (12 * parent.resources.displayMetrics.density).toInt()
        val row = TextView(parent.context)
        row.text = actions[position].actionName
        row.setPadding(pad, pad, pad, pad)
        return row
    }
}
