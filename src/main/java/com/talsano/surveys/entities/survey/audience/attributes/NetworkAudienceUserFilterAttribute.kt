package com.talsano.surveys.entities.survey.audience.attributes

import com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterAttribute
import com.talsano.surveys.utils.TimestampProvider
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

/**
 * Network form of an audience user filter attribute; the concrete subtype is chosen by the
 * "attribute_type" discriminator.
 *
 * [toDomainModel] converts to the core [AudienceUserFilterAttribute].
 */
@Serializable
@JsonClassDiscriminator("attribute_type")
sealed class NetworkAudienceUserFilterAttribute {
    abstract val name: String
    abstract val operator: AudienceUserFilterAttributeOperator
    /**
     * The element type is fixed by each concrete subtype chosen through attribute_type.
     */
    abstract val values: List<*>

    /**
     * Takes a TimestampProvider, so a subtype's conversion can draw the current time from it.
     */
    abstract fun toDomainModel(
        timestampProvider: TimestampProvider,
    ): AudienceUserFilterAttribute
}
