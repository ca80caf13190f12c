/*
 * Reads the current active event and a postponed one; either may be null.
 */
package com.talsano.surveys.core.providers

import com.talsano.surveys.targeting.ActiveEvent

internal interface ActiveEventProvider {
    fun provideActiveEvent(): ActiveEvent?
    fun providePostponedEvent(): ActiveEvent?
}
