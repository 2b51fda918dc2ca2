/*
 * Shows a confirmation dialog for agreement terms. Its two text links open web pages through a
 * VIEW intent, and its agree and refuse buttons close the dialog and then call the caller's
 * listeners. PactBuilder inflates the layout into a PactDialog and attaches the listeners. build
 * makes the dialog non-cancelable, so back presses and outside touches do not close it. onCreate
 * narrows the window with side margins, and onStart wires the links.
 */
package com.quaritix.gphmart.f

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quaritix.gphmart.R
import com.quaritix.gphmart.e.BottomNavHelper
import com.quaritix.reslib.widget.ConfirmDialog

import org.jetbrains.anko.sdk27.coroutines.onClick

class PactDialog(context: Context) : ConfirmDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a window the margin step is skipped and the dialog keeps its default width.
        val window = window ?: return
        val params = window.attributes
        // The margin is a fraction of the screen width: 16dp of it.
        params.horizontalMargin = BottomNavHelper.dpToPx(context, 16f) / context.resources.displayMetrics.widthPixels
        // Reassigning the attributes is what applies the change; for example, a 48 px margin on a
        // 1080 px wide screen gives 48 / 1080, about 0.044.
        window.attributes = params
    }

    override fun onStart() {
        super.onStart()
        // These handlers are set again on every onStart, replacing the earlier ones, and each tap
        // starts an activity for a fixed page address.
        findViewById<TextView>(R.id.wv_pact_rule_pact).onClick {
            context.startActivity(Intent(Intent.ACTION_VIEW).also { it.data = Uri.parse("https://m.shop.example/PAct.html")  })
        }
        findViewById<TextView>(R.id.wv_pact_rule_rule).onClick {
            context.startActivity(Intent(Intent.ACTION_VIEW).also { it.data = Uri.parse("https://m.shop.example/merchantRule.html")})
        }
    }

    class PactBuilder(context: Context) {

        private val dialog = PactDialog(context)

        private val layout: View

        init {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layout = inflater.inflate(R.layout.dialog_p_act, null, false)
            dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        fun setAgreeListener(listener: View.OnClickListener): PactBuilder {
            layout.findViewById<TextView>(R.id.tv_pact_yes).setOnClickListener {
                // Dismissal is requested before the caller's listener runs, so the listener cannot
                // keep the dialog open.
                dialog.dismiss()
                listener.onClick(it)
            }
            return this
        }

        fun setRefuseListener(listener: View.OnClickListener): PactBuilder {
            layout.findViewById<TextView>(R.id.tv_pact_no).setOnClickListener {
                dialog.dismiss()
                listener.onClick(it)
            }
            return this
        }

        fun build(): PactDialog {
            dialog.setContentView(layout)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            return dialog
        }

    }

}
