package com.talsano.surveys.core.traits

import com.talsano.surveys.traits.UserTrait

/**
 * A trait as the targeting rules read it: a key with a value.
 */
data class CoreUserTrait(
    val key: String,
    val value: String,
)

/**
 * Traits without a value count as absent.
 */
internal fun List<UserTrait>.toCoreUserTraits(): List<CoreUserTrait> =
    mapNotNull { trait -> trait.value?.let { CoreUserTrait(trait.key, it) } }
