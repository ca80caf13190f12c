package com.talsano.surveys.core.targeting.audience.attributes

import com.talsano.surveys.core.traits.CoreUserTrait

/**
 * One rule on the user's traits.
 */
interface AudienceUserFilterAttribute {
    fun isSatisfiedBy(userTraits: List<CoreUserTrait>): Boolean
}
