/*
 * Shows a bottom sheet that lists logistics company names and reports which row the user tapped.
 * LogisticsBuilder inflates the layout into a LogisticsDialog, sizes the sheet, wires the close
 * button and gives the list a vertical layout manager. setLogistics then attaches a
 * LogisticsAdapter that renders each entry's name, and setItemClickListener forwards row taps to
 * an ItemClickListener. setLogistics must run before setItemClickListener, because the adapter is
 * only created there.
 */
package com.quaritix.gphmart.f

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.quaritix.gphmart.R
import com.quaritix.gphmart.e.BottomNavHelper
import com.quaritix.gphmart.model.LogisticsModel
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

import org.jetbrains.anko.sdk27.coroutines.onClick

class LogisticsDialog(context: Context) : BottomSheetDialog(context) {


    class LogisticsBuilder(context: Context) {

        /**
         * The dialog is created with the builder, so every setter configures this one instance and
         * build hands back that same object.
         */
        private val dialog = LogisticsDialog(context)
        private val layout: View
        /**
         * Only setLogistics assigns this, so reading it before that call throws;
         * setItemClickListener depends on it.
         */
        private lateinit var adapter: LogisticsAdapter
        private var listener: ItemClickListener? = null

        init {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layout = inflater.inflate(R.layout.dialog_logistics, null, false)
            dialog.setContentView(layout)
            handleBehavior(context)

            layout.findViewById<TextView>(R.id.tv_bill_close_agree).onClick {
                dialog.dismiss()
            }
            handleRecyclerView(context)
        }

        // Sheet height of 446dp over a transparent parent background
        private fun handleBehavior(context: Context) {
            // layout.parent exists only after setContentView has placed the layout inside the
            // sheet's container, so this step must stay after setContentView in init.
            val behavior = BottomSheetBehavior.from(layout.parent as View)
            behavior.setPeekHeight(BottomNavHelper.dpToPx(context, 446f).toInt())
            (layout.parent as View).setBackgroundColor(Color.TRANSPARENT)
        }

        private fun handleRecyclerView(context: Context) {
            val recyclerView = layout.findViewById<RecyclerView>(R.id.rv_bill_close)
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }

        fun setLogistics(logistics: List<LogisticsModel.Data>): LogisticsBuilder {
            adapter = LogisticsAdapter(R.layout.item_logistics, logistics)
            val recyclerView = layout.findViewById<RecyclerView>(R.id.rv_bill_close)
            recyclerView.adapter = adapter
            return this
        }

        fun setItemClickListener(listener: ItemClickListener): LogisticsBuilder {
            this.listener = listener
            // The lambda reads the listener field when a row is tapped and passes on only the
            // position and view, dropping the adapter argument.
            adapter.setOnItemClickListener { adapter, view, position ->
                this.listener?.onItemClick(position, view)
            }
            return this
        }

        fun build(): LogisticsDialog {
            return dialog
        }
    }

    /**
     * toMutableList gives the base adapter its own copy, so later changes to the caller's list do
     * not show up in the rows.
     */
    class LogisticsAdapter(layoutResId: Int, data: List<LogisticsModel.Data>) : BaseQuickAdapter<LogisticsModel.Data, BaseViewHolder>(layoutResId, data.toMutableList()) {
        override fun convert(helper: BaseViewHolder, item: LogisticsModel.Data) {
            // A null companyName shows the fallback text instead of a blank row.
            helper.setText(R.id.tv_logistics_name, item.companyName ?: "无")
        }
    }

    interface ItemClickListener {
        fun onItemClick(position: Int, view: View?)
    }

}
