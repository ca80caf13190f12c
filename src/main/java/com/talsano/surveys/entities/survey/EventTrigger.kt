package com.talsano.surveys.entities.survey

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An event that shows a survey: the event [name], its [properties] joined by [relation], and the
 * optional delay and occurrence [settings]. The checks live in targeting/displayfilter.
 */
@Serializable
data class EventTrigger(
    val name: String,
    val relation: EventTriggerRelation = EventTriggerRelation.AND,
    val properties: List<EventTriggerProperty> = emptyList(),
    val settings: EventTriggerSettings = EventTriggerSettings(),
)

@Serializable
enum class EventTriggerRelation {
    @SerialName("and")
    AND,

    @SerialName("or")
    OR,
}

@Serializable
data class EventTriggerProperty(
    val name: String,
    val value: String = "",
    @SerialName("operator")
    val propertyOperator: EventTriggerPropertyOperator = EventTriggerPropertyOperator.IS_EQUAL,
)

@Serializable
enum class EventTriggerPropertyOperator {
    @SerialName("is_equal")
    IS_EQUAL,

    @SerialName("is_not_equal")
    IS_NOT_EQUAL,

    @SerialName("contains")
    CONTAINS,

    @SerialName("does_not_contain")
    DOES_NOT_CONTAIN,

    @SerialName("exists")
    EXISTS,

    @SerialName("does_not_exist")
    DOES_NOT_EXIST,

    @SerialName("any")
    ANY,
}

/**
 * [delay] is in milliseconds. Every field is optional, so EventTriggerSettings() has no
 * requirement.
 */
@Serializable
data class EventTriggerSettings(
    val delay: Long? = null,
    val occurrences: EventTriggerOccurrenceCountSettings? = null,
    @SerialName("first_occurrence")
    val firstOccurrence: EventTriggerOccurrenceTimeSettings? = null,
    @SerialName("last_occurrence")
    val lastOccurrence: EventTriggerOccurrenceTimeSettings? = null,
)

/** [value] holds one count, or two for the between operators. */
@Serializable
data class EventTriggerOccurrenceCountSettings(
    val operator: EventTriggerOccurrenceCountOperator,
    val value: List<Long> = emptyList(),
)

@Serializable
enum class EventTriggerOccurrenceCountOperator {
    @SerialName("is_equal")
    IS_EQUAL,

    @SerialName("is_not_equal")
    IS_NOT_EQUAL,

    @SerialName("is_greater_than")
    IS_GREATER_THAN,

    @SerialName("is_greater_than_or_equal")
    IS_GREATER_THAN_OR_EQUAL,

    @SerialName("is_less_than")
    IS_LESS_THAN,

    @SerialName("is_less_than_or_equal")
    IS_LESS_THAN_OR_EQUAL,

    @SerialName("is_between")
    IS_BETWEEN,

    @SerialName("is_not_between")
    IS_NOT_BETWEEN,
}

/** [periodMs] serves the comparison operators, [dates] (ISO dates) the between operators. */
@Serializable
data class EventTriggerOccurrenceTimeSettings(
    @SerialName("period_ms")
    val periodMs: Long? = null,
    val dates: List<String> = emptyList(),
    val operator: EventTriggerOccurrenceTimeOperator,
)

@Serializable
enum class EventTriggerOccurrenceTimeOperator {
    @SerialName("is_greater_than_or_equal")
    IS_GREATER_THAN_OR_EQUAL,

    @SerialName("is_less_than_or_equal")
    IS_LESS_THAN_OR_EQUAL,

    @SerialName("is_between")
    IS_BETWEEN,

    @SerialName("is_not_between")
    IS_NOT_BETWEEN,
}
