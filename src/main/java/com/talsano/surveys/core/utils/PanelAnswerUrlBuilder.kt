package com.talsano.surveys.core.utils

/**
 * Builds panel answer URLs by inserting survey and response identifiers into a template.
 */
internal object PanelAnswerUrlBuilder {

    private const val SURVEY_ID_PLACEHOLDER = "{survey_id}"
    private const val RESPONSE_UUID_PLACEHOLDER = "{response_uuid}"

    fun build(
        templateUrl: String,
        surveyId: String,
        responseUuid: String,
    ): String {
        // Replaces every occurrence of each placeholder. Values go in as given, without URL
        // encoding.
        return templateUrl
            .replace(SURVEY_ID_PLACEHOLDER, surveyId)
            .replace(RESPONSE_UUID_PLACEHOLDER, responseUuid)
    }
}
