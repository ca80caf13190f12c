/*
 * Cached backend frequency verdict for one survey, keyed by a string id.
 */
package com.talsano.surveys.core.targeting.backend

data class CoreBackendTargetingSurveyResult(
    val id: String,
    override val isSuccess: Boolean,
    override val cacheUntilMs: Long,
) : CacheableTargetingResult
