package com.dralanix.uniwebview

import android.content.DialogInterface

/** Buttons of the plugin's dialogs that need no state of their own. */
object DialogActions {
    /** Leaves the dialog as the back key would: its cancel listener settles what it asked. */
    @JvmStatic
    fun onButtonClick(dialog: DialogInterface, which: Int) = dialog.cancel()
}
