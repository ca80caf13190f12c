package com.talsano.surveys.entities.survey.audience.attributes

import com.talsano.surveys.core.converters.DateTimeConverter
import com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterAttribute
import com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterBooleanAttribute
import com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterDateTimeAttribute
import com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterNumberAttribute
import com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterStringAttribute
import com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterTimeIntervalAttribute
import com.talsano.surveys.utils.TimestampProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("string")
data class NetworkAudienceUserFilterStringAttribute(
    override val name: String,
    override val operator: AudienceUserFilterStringAttributeOperator,
    override val values: List<String> = emptyList(),
) : NetworkAudienceUserFilterAttribute() {
    /**
     * The operator is translated to the core string operator first; the name and values go on as
     * decoded.
     */
    override fun toDomainModel(timestampProvider: TimestampProvider): AudienceUserFilterAttribute =
        AudienceUserFilterStringAttribute(name, operator.toCoreOperator(), values)
}

@Serializable
@SerialName("number")
data class NetworkAudienceUserFilterNumberAttribute(
    override val name: String,
    override val operator: AudienceUserFilterNumberAttributeOperator,
    override val values: List<Double> = emptyList(),
) : NetworkAudienceUserFilterAttribute() {
    /**
     * Number operators need no mapping: the network enum value is passed to the core rule
     * directly.
     */
    override fun toDomainModel(timestampProvider: TimestampProvider): AudienceUserFilterAttribute =
        AudienceUserFilterNumberAttribute(name, operator, values)
}

@Serializable
@SerialName("boolean")
data class NetworkAudienceUserFilterBooleanAttribute(
    override val name: String,
    override val operator: AudienceUserFilterBooleanAttributeOperator,
    override val values: List<Boolean> = emptyList(),
) : NetworkAudienceUserFilterAttribute() {
    /**
     * Only the name and operator reach the core rule; any decoded values are not passed on.
     */
    override fun toDomainModel(timestampProvider: TimestampProvider): AudienceUserFilterAttribute =
        AudienceUserFilterBooleanAttribute(name, operator)
}

/** [values] are ISO dates. */
@Serializable
@SerialName("date_time")
data class NetworkAudienceUserFilterDateTimeAttribute(
    override val name: String,
    override val operator: AudienceUserFilterDateTimeAttributeOperator,
    override val values: List<String> = emptyList(),
) : NetworkAudienceUserFilterAttribute() {
    /**
     * The ISO date strings are handed on as strings, unparsed here, with the operator unmapped.
     */
    override fun toDomainModel(timestampProvider: TimestampProvider): AudienceUserFilterAttribute =
        AudienceUserFilterDateTimeAttribute(name, operator, values)
}

/** [values] hold the interval in milliseconds. */
@Serializable
@SerialName("time_interval")
data class NetworkAudienceUserFilterTimeIntervalAttribute(
    override val name: String,
    override val operator: AudienceUserFilterTimeIntervalAttributeOperator,
    override val values: List<Long> = emptyList(),
) : NetworkAudienceUserFilterAttribute() {
    /**
     * The only rule that receives the timestamp provider; it also gets DateTimeConverter.DEFAULT,
     * and its operator is mapped first.
     */
    override fun toDomainModel(timestampProvider: TimestampProvider): AudienceUserFilterAttribute =
        AudienceUserFilterTimeIntervalAttribute(
            name,
            operator.toCoreOperator(),
            values,
            timestampProvider,
            DateTimeConverter.DEFAULT,
        )
}
