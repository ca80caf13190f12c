/*
 * Fills a URL template by replacing every literal {survey_id} and {response_uuid} with the given
 * values, inserted exactly as passed.
 */
package com.talsano.surveys.utils

object PanelAnswerUrlBuilder {

    private const val SURVEY_ID_PLACEHOLDER = "{survey_id}"
    private const val RESPONSE_UUID_PLACEHOLDER = "{response_uuid}"

    fun build(templateUrl: String, surveyId: String, responseUuid: String): String =
        templateUrl
            .replace(SURVEY_ID_PLACEHOLDER, surveyId)
            .replace(RESPONSE_UUID_PLACEHOLDER, responseUuid)
}
