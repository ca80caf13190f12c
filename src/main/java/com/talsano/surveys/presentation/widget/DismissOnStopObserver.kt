/*
 * Dismisses the wrapped ListPopupWindow when the observed lifecycle stops; it must be registered
 * on that lifecycle to act.
 */
package com.talsano.surveys.presentation.widget

import android.widget.ListPopupWindow
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class DismissOnStopObserver(
    private val popupWindow: ListPopupWindow,
) : DefaultLifecycleObserver {
    override fun onStop(owner: LifecycleOwner) {
        popupWindow.dismiss()
    }
}
