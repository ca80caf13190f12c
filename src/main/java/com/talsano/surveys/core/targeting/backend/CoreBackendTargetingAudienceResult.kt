/*
 * Cached backend verdict for one audience, keyed by a numeric id.
 */
package com.talsano.surveys.core.targeting.backend

data class CoreBackendTargetingAudienceResult(
    val id: Long,
    override val isSuccess: Boolean,
    override val cacheUntilMs: Long,
) : CacheableTargetingResult
