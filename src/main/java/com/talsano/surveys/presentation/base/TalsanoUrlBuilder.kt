/*
 * Builds the link behind the survey's powered-by badge: the site address plus fixed source and
 * medium parameters and the survey id.
 */
package com.talsano.surveys.presentation.base

import android.net.Uri

/**
 * Links the survey screen opens in the browser.
 */
internal class TalsanoUrlBuilder(private val siteUrl: String = SITE_URL) {
    /**
     * Uri.Builder percent-encodes the survey id as a query value.
     */
    fun buildPoweredByTalsanoUrl(surveyId: String): String =
        Uri.parse(siteUrl).buildUpon()
            .appendQueryParameter("utm_source", "mobile_sdk")
            .appendQueryParameter("utm_medium", "powered_by")
            .appendQueryParameter("survey_id", surveyId)
            .build()
            .toString()

    private companion object {
        const val SITE_URL = "https://talsano.com/"
    }
}
