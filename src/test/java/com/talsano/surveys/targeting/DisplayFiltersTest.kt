/*
 * Unit tests for the targeting display filters. Each filter is built directly over a shared
 * TalsanoTargetingStore, a clock that reads the mutable now field, and small object fakes in place
 * of providers. A test moves time by changing now between isSatisfied calls. Each check builds a
 * new filter, so whatever a filter relies on must come from the store or the providers, not from
 * the filter itself. The tests need no Android runtime or test runner.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.models.ActiveScreen
import com.talsano.surveys.core.providers.PresentationTimesProvider
import com.talsano.surveys.core.providers.SeenSurveysProvider
import com.talsano.surveys.core.targeting.SurveyChanceResult
import com.talsano.surveys.core.targeting.TargetingMode
import com.talsano.surveys.core.targeting.audience.BackendTargetingAudienceFilter
import com.talsano.surveys.core.targeting.backend.CoreBackendTargetingSurveyResult
import com.talsano.surveys.core.targeting.backend.TalsanoBackendTargetingResultStore
import com.talsano.surveys.core.targeting.displayfilter.OneSurveyInSessionDisplayFilter
import com.talsano.surveys.core.targeting.displayfilter.ScreenDisplayFilter
import com.talsano.surveys.core.targeting.displayfilter.SurveyChanceDisplayFilter
import com.talsano.surveys.core.utils.RandomGenerator
import com.talsano.surveys.entities.survey.SurveySettings
import com.talsano.surveys.targeting.displayfilter.RecurrenceDisplayFilter
import com.talsano.surveys.utils.TimestampProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DisplayFiltersTest {
    /**
     * Starting at 100_000 ms leaves room to set times in the past, such as now - 60_000.
     */
    private var now = 100_000L
    private val clock = TimestampProvider { now }
    private val store = TalsanoTargetingStore()

    @Test
    fun screenFilterNeedsATargetedScreenOpen() {
        // Another screen, open for longer than the delay, does not count.
        store.saveActiveScreens(setOf(ActiveScreen("home", now - 60_000)))
        // The filter targets "checkout" with a delay of 5, but only "home" is active, so it fails
        // however long home has been open.
        assertFalse(ScreenDisplayFilter(listOf("checkout"), 5, store, clock).isSatisfied())
    }

    @Test
    fun oneSurveyInSessionUnlessNotEngagedMode() {
        assertTrue(OneSurveyInSessionDisplayFilter(false, store).isSatisfied())
        store.saveAnySurveyPresentedInSession(true)
        assertFalse(OneSurveyInSessionDisplayFilter(false, store).isSatisfied())
        // With true the filter passes even though a survey was already presented in the session.
        assertTrue(OneSurveyInSessionDisplayFilter(true, store).isSatisfied())
    }

    @Test
    fun chanceIsDrawnOncePerSurveyAndKept() {
        var draws = 0
        val random = object : RandomGenerator {
            // Always returns 40.0 and counts how many draws were made.
            override fun randomPercent(): Double {
                draws++
                return 40.0
            }
        }
        // 40 is below the chance of 50, so s1 passes. The second filter for s1 reads the stored
        // result instead of drawing again, which keeps draws at 1.
        assertTrue(SurveyChanceDisplayFilter("s1", 50, store, random).isSatisfied())
        assertTrue(SurveyChanceDisplayFilter("s1", 50, store, random).isSatisfied())
        assertEquals(1, draws)
        assertEquals(SurveyChanceResult.SUCCESS, store.findChanceResult("s1"))

        // For s2, 40 is not below 30, so it fails. A chance of 0 fails for s3.
        assertFalse(SurveyChanceDisplayFilter("s2", 30, store, random).isSatisfied())
        assertFalse(SurveyChanceDisplayFilter("s3", 0, store, random).isSatisfied())
    }

    @Test
    fun recurrenceLetsASeenSurveyBackOnlyAfterItsPeriod() {
        val seen = mutableSetOf<String>()
        val lastShown = mutableMapOf<String, Long>()
        val seenProvider = object : SeenSurveysProvider {
            override fun wasSurveySeen(surveyId: String) = surveyId in seen
        }
        // Both first and last presentation times come from the same map, so setting lastShown sets
        // both.
        val timesProvider = object : PresentationTimesProvider {
            override fun loadLastPresentationTimes() = lastShown
            override fun loadFirstPresentationTimes() = lastShown
        }
        val backend = TalsanoBackendTargetingResultStore(clock)
        fun filter(settings: SurveySettings, contactMode: Boolean = false) =
            RecurrenceDisplayFilter("s1", settings, contactMode, backend, seenProvider, timesProvider, clock)

        val once = SurveySettings(recurring = false)
        val recurring = SurveySettings(recurring = true, recurringPeriodSeconds = 60)
        seen += "s1"
        // The period is 60 s, or 60_000 ms. At 59_999 ms after the last showing the survey is
        // still blocked; at exactly 60_000 ms it may show again.
        lastShown["s1"] = now
        now += 59_999
        assertFalse(filter(recurring).isSatisfied())
        now += 1
        assertTrue(filter(recurring).isSatisfied())

        // In backend mode with contact mode on, the filter needs a backend result for s1, and none
        // is stored yet.
        backend.targetingMode = TargetingMode.BACKEND
        assertFalse(filter(recurring, contactMode = true).isSatisfied())
        // With a positive result for s1 carrying a time 60 s ahead, even the non-recurring,
        // already-seen settings pass in contact mode.
        backend.updateSurveyResults(listOf(CoreBackendTargetingSurveyResult("s1", true, now + 60_000)))
        assertTrue(filter(once, contactMode = true).isSatisfied())
    }

    @Test
    fun backendAudienceFilterPassesInLocalModeAndFailsWithoutTheBackendsAnswer() {
        val backend = TalsanoBackendTargetingResultStore(clock)
        // In local mode the filter passes with no stored result. Switched to backend mode with
        // nothing stored for 7, it fails.
        assertTrue(BackendTargetingAudienceFilter(7, backend).isSatisfied())
        backend.targetingMode = TargetingMode.BACKEND
        assertFalse(BackendTargetingAudienceFilter(7, backend).isSatisfied())
    }
}
