/*
 * Reports the current orientation; unlike fromString, it never returns null.
 */
package com.talsano.surveys.core.providers

import com.talsano.surveys.core.models.ScreenOrientation

internal interface ScreenOrientationProvider {
    fun getCurrentOrientation(): ScreenOrientation
}
