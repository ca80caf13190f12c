package com.talsano.surveys.utils

import android.os.Build
import android.view.WindowManager
import androidx.annotation.RequiresApi

/**
 * Lets the window draw into the display cutout on the short edges (API 28+).
 */
internal object DisplayCutoutHelper {
    @RequiresApi(Build.VERSION_CODES.P)
    fun enableShortEdges(attributes: WindowManager.LayoutParams) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}
