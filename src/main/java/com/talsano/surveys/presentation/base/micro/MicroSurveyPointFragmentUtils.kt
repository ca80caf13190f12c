/*
 * Makes a card wrap its content when it is shown as a dialog and fill its parent otherwise. The
 * card's layout params must be MarginLayoutParams.
 */
package com.talsano.surveys.presentation.base.micro

import android.view.ViewGroup
import androidx.cardview.widget.CardView

fun CardView.adjustCardHeightToPresentationStyle(isDialog: Boolean) {
    val cardLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
    if (isDialog) {
        cardLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    } else {
        cardLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
    }
    // Assigning the params back makes the view lay itself out again with the new height.
    layoutParams = cardLayoutParams
}
