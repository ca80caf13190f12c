/*
 * Builds a survey's targeting filters from its network model, connecting each filter to the shared
 * providers and stores injected here. createAudienceFilters turns each recognised entry in an
 * audience's filter list into a domain AudienceFilter and may add a filter backed by backend
 * targeting results. createDisplayFilters returns the five display filters applied to one survey.
 * All filters share these provider instances, so they read the same screen, event, presentation
 * and chance state. The factory keeps no state of its own between calls.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.core.providers.ActiveScreenProvider
import com.talsano.surveys.core.providers.LocaleProvider
import com.talsano.surveys.core.providers.PresentationStateProvider
import com.talsano.surveys.core.providers.ScreenOrientationProvider
import com.talsano.surveys.core.providers.SurveyChanceStore
import com.talsano.surveys.core.targeting.audience.AudienceFilter
import com.talsano.surveys.core.targeting.audience.BackendTargetingAudienceFilter
import com.talsano.surveys.core.targeting.backend.BackendTargetingResultProvider
import com.talsano.surveys.core.targeting.displayfilter.DisplayFilter
import com.talsano.surveys.core.targeting.displayfilter.OneSurveyInSessionDisplayFilter
import com.talsano.surveys.core.targeting.displayfilter.ScreenDisplayFilter
import com.talsano.surveys.core.targeting.displayfilter.SurveyChanceDisplayFilter
import com.talsano.surveys.core.targeting.provider.CoreUserTraitsProvider
import com.talsano.surveys.entities.survey.NetworkSurvey
import com.talsano.surveys.entities.survey.isContactMode
import com.talsano.surveys.entities.survey.audience.AudienceVisitorType
import com.talsano.surveys.entities.survey.audience.NetworkAudience
import com.talsano.surveys.entities.survey.audience.NetworkAudienceKnownUserFilter
import com.talsano.surveys.entities.survey.audience.NetworkAudienceLocaleFilter
import com.talsano.surveys.entities.survey.audience.NetworkAudiencePlatformFilter
import com.talsano.surveys.entities.survey.audience.NetworkAudienceScreenOrientationFilter
import com.talsano.surveys.entities.survey.audience.NetworkAudienceUserFilter
import com.talsano.surveys.entities.survey.audience.toDomainModel
import com.talsano.surveys.targeting.displayfilter.EventDisplayFilter
import com.talsano.surveys.targeting.displayfilter.RecurrenceDisplayFilter
import com.talsano.surveys.core.providers.ActiveEventProvider
import com.talsano.surveys.core.providers.DelayedEventProvider
import com.talsano.surveys.core.providers.PresentationTimesProvider
import com.talsano.surveys.core.providers.SeenSurveysProvider
import com.talsano.surveys.utils.FeatureFlags
import com.talsano.surveys.utils.TimestampProvider

internal class TargetingFiltersFactory(
    private val activeScreenProvider: ActiveScreenProvider,
    private val activeEventProvider: ActiveEventProvider,
    private val userTraitsProvider: CoreUserTraitsProvider,
    private val seenSurveysProvider: SeenSurveysProvider,
    private val presentationTimesProvider: PresentationTimesProvider,
    private val delayedEventProvider: DelayedEventProvider,
    private val localeProvider: LocaleProvider,
    private val screenOrientationProvider: ScreenOrientationProvider,
    private val presentationStateProvider: PresentationStateProvider,
    private val surveyChanceStore: SurveyChanceStore,
    private val timestampProvider: TimestampProvider,
    private val backendTargetingResultProvider: BackendTargetingResultProvider,
    private val logger: SdkLogger,
) {

    private fun createBackendTargetingFilter(
        audience: NetworkAudience,
    ): BackendTargetingAudienceFilter {
        // The decision rests on the result stored for this audience id in
        // backendTargetingResultProvider.
        return BackendTargetingAudienceFilter(audience.id, backendTargetingResultProvider)
    }

    private fun createEventFilter(
        survey: NetworkSurvey,
    ): EventDisplayFilter {
        // Combines the survey's event triggers with the active and delayed event sources and the
        // clock.
        return EventDisplayFilter(
            surveyId = survey.id,
            eventTriggers = survey.events,
            activeEventProvider = activeEventProvider,
            delayedEventProvider = delayedEventProvider,
            timestampProvider = timestampProvider,
        )
    }

    private fun createOneSurveyInSessionFilter(
        survey: NetworkSurvey,
    ): OneSurveyInSessionDisplayFilter {
        // A null displayNotEngaged counts as false, so only an explicit true turns on not-engaged
        // mode.
        return OneSurveyInSessionDisplayFilter(
            isNotEngagedMode = survey.settings.displayNotEngaged == true,
            presentationStateProvider = presentationStateProvider,
        )
    }

    private fun createRecurrenceFilter(
        survey: NetworkSurvey,
        audiences: List<NetworkAudience>,
    ): RecurrenceDisplayFilter {
        // Contact mode is computed from the survey together with the given audience list, so the
        // result depends on which audiences the caller passes.
        return RecurrenceDisplayFilter(
            surveyId = survey.id,
            settings = survey.settings,
            isContactMode = survey.isContactMode(audiences),
            backendTargetingResultProvider = backendTargetingResultProvider,
            seenSurveysProvider = seenSurveysProvider,
            presentationTimesProvider = presentationTimesProvider,
            timestampProvider = timestampProvider,
        )
    }

    private fun createScreenFilter(
        survey: NetworkSurvey,
    ): ScreenDisplayFilter {
        // A missing displayDelaySeconds becomes 0; e.g. a setting of 5 is passed on as 5L.
        return ScreenDisplayFilter(
            selectedScreens = survey.screens,
            displayDelaySeconds = survey.settings.displayDelaySeconds?.toLong() ?: 0L,
            activeScreenProvider = activeScreenProvider,
            timestampProvider = timestampProvider,
        )
    }

    private fun createSurveyChanceFilter(
        survey: NetworkSurvey,
    ): SurveyChanceDisplayFilter {
        // The percentage setting is passed through unchanged, together with the survey id and the
        // shared chance store.
        return SurveyChanceDisplayFilter(
            surveyId = survey.id,
            percentage = survey.settings.percentage,
            surveyChanceStore = surveyChanceStore,
        )
    }


    /**
     * Output is grouped by kind (locale, known user, platform, user, screen orientation, then
     * backend) rather than following the order of audience.filters. Entries of any other type are
     * dropped without notice. An empty filter list yields an empty result unless the backend
     * filter is added.
     */
    fun createAudienceFilters(audience: NetworkAudience): List<AudienceFilter> {
        val audienceFilters = mutableListOf<AudienceFilter>()
        // Inside with, each filterIsInstance call runs on audience.filters.
        with(audience.filters) {
            audienceFilters += filterIsInstance<NetworkAudienceLocaleFilter>()
                .map { it.toDomainModel(localeProvider) }
            audienceFilters += filterIsInstance<NetworkAudienceKnownUserFilter>()
                .map { it.toDomainModel(userTraitsProvider) }
            audienceFilters += filterIsInstance<NetworkAudiencePlatformFilter>()
                .map { it.toDomainModel() }
            audienceFilters +=
                filterIsInstance<NetworkAudienceUserFilter>().map {
                    it.toDomainModel(
                        userTraitsProvider,
                        timestampProvider,
                    )
                }
            audienceFilters += filterIsInstance<NetworkAudienceScreenOrientationFilter>()
                .map { it.toDomainModel(screenOrientationProvider) }
        }

        // All three conditions must hold. A null hasBackendFilters counts as false, and any
        // visitor type other than IDENTIFIED never gets a backend filter.
        if (
            audience.visitorType == AudienceVisitorType.IDENTIFIED &&
            audience.hasBackendFilters == true &&
            FeatureFlags.isBackendTargetingEnabled
        ) {
            audienceFilters += createBackendTargetingFilter(audience)
        }

        return audienceFilters
    }

    /**
     * Every helper returns a non-null instance, so listOfNotNull keeps all five filters in this
     * fixed order: screen, event, one survey per session, recurrence, chance. The audiences list
     * is used only to compute contact mode for the recurrence filter.
     */
    fun createDisplayFilters(
        survey: NetworkSurvey,
        audiences: List<NetworkAudience>,
    ): List<DisplayFilter> {
        return listOfNotNull(
            createScreenFilter(survey),
            createEventFilter(survey),
            createOneSurveyInSessionFilter(survey),
            createRecurrenceFilter(survey, audiences),
            createSurveyChanceFilter(survey),
        )
    }
}
