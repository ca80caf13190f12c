/*
 * Supplies the set of currently active screens, each with its creation time.
 */
package com.talsano.surveys.core.providers

import com.talsano.surveys.core.models.ActiveScreen

internal interface ActiveScreenProvider {
    fun provideActiveScreens(): Set<ActiveScreen>
}
