/*
 * Adds a writer for the active screen set to its reader interface.
 */
package com.talsano.surveys.core.providers

import com.talsano.surveys.core.models.ActiveScreen

internal interface ActiveScreenStore : ActiveScreenProvider {
    fun saveActiveScreens(screens: Set<ActiveScreen>)
}
