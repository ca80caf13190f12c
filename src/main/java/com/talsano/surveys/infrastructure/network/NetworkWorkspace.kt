/*
 * Holds the decoded workspace JSON and maps it to the domain Workspace. Every field has a default,
 * so a missing key leaves an empty list, false or null. Mapping goes survey by survey: each
 * NetworkSurvey is joined with the workspace audiences whose ids it lists, and those audiences
 * become domain Audiences with filters from the TargetingFiltersFactory. The workspace-wide
 * follow-up limit and file upload limits are copied onto every survey rather than onto Workspace
 * itself.
 */
package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.entities.models.EventSuggestion
import com.talsano.surveys.entities.survey.FileUploadLimits
import com.talsano.surveys.entities.survey.NetworkSurvey
import com.talsano.surveys.entities.survey.Survey
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.entities.survey.audience.NetworkAudience
import com.talsano.surveys.entities.survey.theme.network.toThemeConfiguration
import com.talsano.surveys.targeting.TargetingFiltersFactory
import com.talsano.surveys.targeting.audience.Audience
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * The workspace JSON: its surveys, the audiences they target, and the account-wide settings.
 * [installing] asks the SDK to report its installation.
 */
@Serializable
data class NetworkWorkspace(
    val surveys: List<NetworkSurvey> = emptyList(),
    val audiences: List<NetworkAudience> = emptyList(),
    val installing: Boolean = false,
    @SerialName("event_suggestions")
    val eventSuggestions: List<EventSuggestion> = emptyList(),
    @SerialName("event_suggestions_enabled")
    val eventSuggestionsEnabled: Boolean = false,
    @SerialName("file_upload_limits")
    val fileUploadLimits: FileUploadLimits? = null,
    @SerialName("follow_up_limit")
    val followUpLimit: Int? = null,
    @SerialName("backend_targeting_enabled")
    val backendTargetingEnabled: Boolean = false,
    @SerialName("authentication_required")
    val authenticationRequired: Boolean = false,
)

/**
 * Builds the domain workspace: each survey gets the audiences it names, with their filters, and
 * its display filters. [now] is the load time; surveys are kept in the order the JSON gives.
 */
internal fun NetworkWorkspace.mapToWorkspace(
    now: Date,
    targetingFiltersFactory: TargetingFiltersFactory,
): Workspace = Workspace(
    surveys = surveys.map { it.toSurvey(this, targetingFiltersFactory) },
    eventSuggestions = eventSuggestions,
    eventSuggestionsEnabled = eventSuggestionsEnabled,
    backendTargetingEnabled = backendTargetingEnabled,
    authenticationRequired = authenticationRequired,
)

/**
 * Takes the whole NetworkWorkspace rather than only its audiences, because the follow-up and file
 * upload limits are read from it too.
 */
private fun NetworkSurvey.toSurvey(
    workspace: NetworkWorkspace,
    targetingFiltersFactory: TargetingFiltersFactory,
): Survey {
    // Keeps the order of the workspace's audience list, not the order of audienceIds. An id with
    // no matching audience is dropped silently, and an empty audienceIds leaves the survey with no
    // audiences.
    val surveyAudiences = workspace.audiences.filter { it.id in audienceIds }
    // The same surveyAudiences list feeds both the per-audience filters and createDisplayFilters,
    // so the display filters see exactly the audiences the survey keeps.
    return Survey(
        id = id,
        name = name,
        points = points,
        audiences = surveyAudiences.map { audience ->
            Audience(
                audience.id,
                audience.relation,
                targetingFiltersFactory.createAudienceFilters(audience),
                audience.visitorType,
            )
        },
        displayFilters = targetingFiltersFactory.createDisplayFilters(this, surveyAudiences),
        settings = settings,
        themeConfiguration = theme?.toThemeConfiguration(),
        defaultLanguage = defaultLanguage,
        translations = translations,
        followUpLimit = workspace.followUpLimit,
        fileUploadLimits = workspace.fileUploadLimits,
    )
}
