package com.quaritix.gphmart.main.mine

import com.quaritix.reslib.widget.ConfirmDialog

/**
 * Confirming the dialog dials the fixed number below through host.callPhone.
 */
internal class CallConfirmListener(private val host: MineFragment) : (ConfirmDialog) -> Unit {
    override fun invoke(dialog: ConfirmDialog) {
        host.callPhone("0000-00000000-000")
    }
}
