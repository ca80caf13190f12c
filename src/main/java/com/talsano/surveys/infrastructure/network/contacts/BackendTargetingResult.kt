package com.talsano.surveys.infrastructure.network.contacts

import com.talsano.surveys.core.targeting.backend.CoreBackendTargetingAudienceResult
import com.talsano.surveys.core.targeting.backend.CoreBackendTargetingSurveyResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The backend's verdicts: whether each survey may show to the user now, and whether the user
 * satisfies each audience. Each verdict may be cached until cacheUntilMs (epoch millis).
 */
@Serializable
internal data class BackendTargetingResult(
    val surveys: List<Survey> = emptyList(),
    val audiences: List<Audience> = emptyList(),
) {
    @Serializable
    data class Survey(
        val id: String,
        @SerialName("can_show")
        val canShow: Boolean,
        @SerialName("cache_until")
        val cacheUntilMs: Long,
    )

    @Serializable
    data class Audience(
        val id: Long,
        @SerialName("is_satisfied")
        val isSatisfied: Boolean,
        @SerialName("cache_until")
        val cacheUntilMs: Long,
    )
}

internal fun BackendTargetingResult.Survey.toCoreResult() =
    CoreBackendTargetingSurveyResult(id = id, isSuccess = canShow, cacheUntilMs = cacheUntilMs)

internal fun BackendTargetingResult.Audience.toCoreResult() =
    CoreBackendTargetingAudienceResult(id = id, isSuccess = isSatisfied, cacheUntilMs = cacheUntilMs)
