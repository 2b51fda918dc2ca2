/*
 * Builds a full-width confirm dialog with a title, a message, a confirm button and a cancel
 * button. ConfirmDialog only resizes its window in onCreate. DialogBuilder inflates the layout
 * once in init and wires both buttons to run their stored listener and then dismiss. Its setters
 * edit the inflated views or stored flags and return the builder for chaining. build() applies the
 * layout and flags to the single dialog the builder owns, so repeated build or show calls reuse
 * that same instance.
 */
package com.quaritix.reslib.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat

import com.quaritix.reslib.R

import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 带确定取消按钮的Dialog
 * 使用DialogBuilder设置
 */
open class ConfirmDialog(context: Context, @StyleRes theme: Int = R.style.HintDialog) : Dialog(context, theme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no window there is nothing to size, so the dialog keeps the theme's layout.
        val win = window ?: return
        win.decorView.run {
            // Clearing the decor padding lets the content reach the window edges.
            setPadding(0, 0, 0, 0)
        }
        // The window is first set to fill the screen, then its attributes change the height to
        // wrap content, giving full width and content height.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val lp = win.attributes
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        win.attributes = lp
    }

    class DialogBuilder(context: Context, private val textColor: Int = ContextCompat.getColor(context, R.color.colorPrimary)) {
        private val dialog: ConfirmDialog = ConfirmDialog(context, R.style.HintDialog)
        private var canceledOnTouchOutside = true
        private var cancelable = true
        /**
         * The click handlers read these fields at click time, so listeners set after init still
         * take effect.
         */
        private var settingListener: ConfirmDialog.() -> Unit = {}
        private var cancelListener: ConfirmDialog.() -> Unit = {}
        private var layout: View

        init {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layout = inflater.inflate(R.layout.dialog_hint, null, false)
            // build() later calls setContentView with this same view, which replaces this content.
            dialog.addContentView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            layout.findViewById<TextView>(R.id.tv_dialog_hint_setting).onClick {
                settingListener(dialog)
                dialog.dismiss()
            }
            layout.findViewById<TextView>(R.id.tv_dialog_hint_cancel).onClick {
                cancelListener(dialog)
                dialog.dismiss()
            }
        }

        fun setContent(content: String): DialogBuilder {
            val tv = layout.findViewById<TextView>(R.id.tv_dialog_hint_content)
            tv.text = content
            // An empty string hides the view, but a later non-empty call does not show it again.
            if (content.isEmpty()) {
                tv.visibility = View.GONE
            }
            return this
        }

        fun setTitle(title: String): DialogBuilder {
            val tv = layout.findViewById<TextView>(R.id.tv_dialog_hint_title)
            tv.text = title
            if (title.isEmpty()) {
                tv.visibility = View.GONE
            }
            return this
        }

        fun setSettingButton(btnTitle: String, onClick: ConfirmDialog.() -> Unit): DialogBuilder {
            val tv = layout.findViewById<TextView>(R.id.tv_dialog_hint_setting)
            tv.setTextColor(textColor)
            tv.text = btnTitle
            settingListener = onClick
            return this
        }

        fun setCancelButton(btnTitle: String, onClick: ConfirmDialog.() -> Unit = {}): DialogBuilder {
            val tv = layout.findViewById<TextView>(R.id.tv_dialog_hint_cancel)
            tv.setTextColor(textColor)
            // This forces the cancel button visible whatever its state in the layout.
            tv.visibility = View.VISIBLE
            tv.text = btnTitle
            cancelListener = onClick
            return this
        }

        fun setCanceledOnTouchOutside(boolean: Boolean): DialogBuilder {
            canceledOnTouchOutside = boolean
            return this
        }

        /**
         * 构建并显示Dialog
         */
        fun show() {
            build().show()
        }

        fun setCancelable(boolean: Boolean): DialogBuilder {
            cancelable = boolean
            return this
        }

        fun build(): ConfirmDialog {
            dialog.setContentView(layout)
            // These flags reach the dialog only here, so changes made after build() need another
            // build() or show().
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
            return dialog
        }


    }

}
