package com.talsano.surveys.entities.attributes

import androidx.annotation.DrawableRes
import com.talsano.surveys.R

/** The selection mark of an answer row: a checkbox (multiple choice) or a radio (single). */
enum class MicroTalsanoSelectionType(@DrawableRes val drawableRes: Int) {
    Checkbox(R.drawable.talsano_micro_selection_checkbox),
    Radio(R.drawable.talsano_micro_selection_radio),
}
