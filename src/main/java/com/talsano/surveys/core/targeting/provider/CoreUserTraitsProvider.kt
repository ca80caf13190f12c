/*
 * A fun interface, so a lambda can supply the current traits.
 */
package com.talsano.surveys.core.targeting.provider

import com.talsano.surveys.core.traits.CoreUserTrait

fun interface CoreUserTraitsProvider {
    fun provideUserTraits(): List<CoreUserTrait>
}
