package com.talsano.surveys.entities.survey.audience

/**
 * Maps a network-model relation to the core-side equivalent.
 */
internal fun AudienceRelation.toCoreRelation(): com.talsano.surveys.core.targeting.audience.AudienceRelation =
    when (this) {
        // No else branch, so a new network relation must be mapped here before this compiles.
        AudienceRelation.AND -> com.talsano.surveys.core.targeting.audience.AudienceRelation.AND
        AudienceRelation.OR -> com.talsano.surveys.core.targeting.audience.AudienceRelation.OR
    }
