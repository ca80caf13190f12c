package com.talsano.surveys.entities.survey.audience

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Maps a network-model relation to the core-side equivalent.
 */
internal fun AudienceRelation.toCoreRelation(): com.talsano.surveys.core.targeting.audience.AudienceRelation =
    when (this) {
        // No else branch, so a new network relation must be mapped here before this compiles.
        AudienceRelation.AND -> com.talsano.surveys.core.targeting.audience.AudienceRelation.AND
        AudienceRelation.OR -> com.talsano.surveys.core.targeting.audience.AudienceRelation.OR
    }


/**
 * How an audience or a user filter joins its parts. toCoreRelation() (AudienceRelation.kt) maps it
 * to the core relation.
 */
@Serializable
enum class AudienceRelation {
    @SerialName("and")
    AND,

    @SerialName("or")
    OR,
}
