/*
 * Turns the workspace key and per-call ids into absolute URIs on one of three hosts. Each public
 * resolver picks a base URL, which is the companion's override when set and the BuildConfig host
 * otherwise. It then percent-encodes the key or id and joins the two in resolve. The override is
 * read on every call, so setting it changes URLs built afterwards, including those built by
 * providers that already exist.
 */
package com.talsano.surveys.infrastructure.environment

import com.talsano.surveys.BuildConfig
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder

/**
 * Builds every API URL of the SDK from the three hosts in BuildConfig (survey, respondent and
 * contacts). [baseUrlOverride], when set, replaces all three hosts, e.g. with a local server.
 */
class UrlProvider(private val workspaceKey: String) {

    /**
     * Only the workspace fetch uses the survey host; the other resolvers use the respondent or
     * contacts host.
     */
    @Throws(URISyntaxException::class)
    fun resolveWorkspaceUrl(): URI = resolve(surveyBaseUrl(), "workspaces/${workspaceKey.encoded()}")

    @Throws(URISyntaxException::class)
    fun resolveInstalledUrl(): URI = resolve(respondentBaseUrl(), "workspaces/${workspaceKey.encoded()}/installed")

    @Throws(URISyntaxException::class)
    fun resolveEventSuggestionUrl(): URI =
        resolve(respondentBaseUrl(), "workspaces/${workspaceKey.encoded()}/event-suggestions")

    @Throws(URISyntaxException::class)
    fun resolveQuestionAnsweredUrl(surveyId: String): URI =
        resolve(respondentBaseUrl(), "surveys/${surveyId.encoded()}/answers")

    @Throws(URISyntaxException::class)
    fun resolveSurveySeenUrl(surveyId: String): URI =
        resolve(respondentBaseUrl(), "surveys/${surveyId.encoded()}/seen")

    @Throws(URISyntaxException::class)
    fun resolveFileUploadUrl(surveyId: String): URI =
        resolve(respondentBaseUrl(), "surveys/${surveyId.encoded()}/file-uploads")

    @Throws(URISyntaxException::class)
    fun resolveFollowUpQuestionUrl(): URI =
        resolve(respondentBaseUrl(), "workspaces/${workspaceKey.encoded()}/ai/follow-up")

    /**
     * The endpoint's path is appended without encoding, e.g. TARGETING gives
     * ".../contacts/targeting".
     */
    @Throws(URISyntaxException::class)
    fun resolveContactsUrl(endpoint: ContactsEndpoint): URI =
        resolve(contactsBaseUrl(), "workspaces/${workspaceKey.encoded()}/contacts/${endpoint.path}")

    enum class ContactsEndpoint(val path: String) {
        ATTRIBUTES("attributes"),
        EVENTS("events"),
        VERIFY("verify"),
        SURVEY_INTERACTIONS("survey-interactions"),
        TARGETING("targeting"),
    }

    private fun surveyBaseUrl() = baseUrlOverride ?: BuildConfig.BASE_SURVEY_URL

    private fun respondentBaseUrl() = baseUrlOverride ?: BuildConfig.BASE_RESPONDENT_URL

    private fun contactsBaseUrl() = baseUrlOverride ?: BuildConfig.BASE_CONTACTS_URL

    private fun resolve(baseUrl: String, path: String): URI {
        val base = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
        return URI(base + path)
    }

    /**
     * URLEncoder encodes for forms and turns a space into "+", so the swap gives a path-style
     * "%20", e.g. "a b" becomes "a%20b". A literal "+" is already "%2B" at this point, so only
     * spaces are affected, and "/" becomes "%2F" and cannot add path segments.
     */
    private fun String.encoded(): String = URLEncoder.encode(this, "UTF-8").replace("+", "%20")

    companion object {
        /**
         * One base URL for all three hosts, e.g. http://127.0.0.1:8080/; null keeps BuildConfig's.
         * Read on every call.
         */
        @JvmStatic
        @Volatile
        var baseUrlOverride: String? = null
    }
}
