/*
 * Runs callbacks when screens have stayed open long enough to meet their configured delays, and
 * once after a fixed orientation delay. setupDelayTriggers stores the triggers.
 * updateActiveScreens then works out each screen's remaining time from its creation timestamp and
 * starts one coroutine that waits through those times in order. Each scheduling call cancels the
 * job it replaces, so only the latest sequence of each kind is pending.
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.core.models.ActiveScreen
import com.talsano.surveys.core.targeting.displayfilter.ScreenDisplayFilter
import com.talsano.surveys.utils.TimestampProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ScreenDelayTargeting(
    private val timestampProvider: TimestampProvider,
    private val logger: SdkLogger,
    mainDispatcher: CoroutineDispatcher
) {

    private val coroutineScope = CoroutineScope(mainDispatcher)
    private var activeScreenDelayJob: Job? = null
    private var screenOrientationDelayJob: Job? = null
    private var screenTriggers: Set<ScreenDelayTrigger> = setOf()

    fun clear() {
        activeScreenDelayJob?.cancel()
        screenOrientationDelayJob?.cancel()
        screenTriggers = setOf()
    }

    fun setupDelayTriggers(triggers: Set<ScreenDelayTrigger>) {
        screenTriggers = triggers
        // Delays computed from the old triggers are stale, so they are cancelled. Nothing is
        // rescheduled until updateActiveScreens runs again.
        activeScreenDelayJob?.cancel()
    }

    /**
     * Update delays for provided active screens and schedule in main loop.
     * Once the delay is elapsed the callback is invoked.
     */
    fun updateActiveScreens(
        activeScreens: Set<ActiveScreen>,
        onDelayElapsed: () -> Unit
    ) {
        // Cancelling first keeps at most one pending delay sequence, based on the newest screen
        // set.
        activeScreenDelayJob?.cancel()
        val delays = getAllRemainingDelaysFor(
            activeScreens = activeScreens
        )
        activeScreenDelayJob = coroutineScope.launch {
            scheduleScreenDelays(delays, onDelayElapsed)
        }
    }

    fun scheduleScreenOrientationDelay(onDelayElapsed: () -> Unit) {
        screenOrientationDelayJob?.cancel()
        screenOrientationDelayJob = coroutineScope.launch {
            delay(SCREEN_ORIENTATION_CHALLENGE_DELAY_MS)
            onDelayElapsed()
        }
    }

    /**
     * Triggers with zero or negative delays are excluded, so they never schedule a callback.
     */
    private fun findDelayedTriggersFor(activeScreen: ActiveScreen): List<ScreenDelayTrigger> =
        screenTriggers.filter { it.screenName == activeScreen.screenName && it.delayInSeconds > 0 }

    /**
     * Collecting into a set merges equal remaining delays, so triggers ending at the same
     * millisecond give one callback.
     */
    private fun getAllRemainingDelaysFor(activeScreens: Set<ActiveScreen>): Set<Long> =
        activeScreens
            .flatMap { getRemainingDelaysFor(it) }
            .toSet()

    private fun getRemainingDelaysFor(activeScreen: ActiveScreen): List<Long> {
        val screenOpenedDuration =
            timestampProvider.currentTimeMillis() - activeScreen.timeOfCreationMs

        // For a 5-second trigger on a screen open for 2000 ms, the result is 5000 - 2000 = 3000
        // ms. If the screen has been open 6000 ms, the result is -1000 and is dropped.
        return findDelayedTriggersFor(activeScreen)
            .map { it.delayInSeconds * MILLIS_IN_SECOND - screenOpenedDuration }
            .filter { it > 0 }
    }

    /** Schedule delays to make them elapse one by one. */
    private suspend fun scheduleScreenDelays(
        delays: Set<Long>,
        onDelayElapsed: () -> Unit
    ) {
        var totalDelay = 0L
        // Delays count from now, so each wait is the gap since the previous one. For {3000, 5000},
        // it waits 3000, calls back, then waits 2000 and calls back again.
        for (delay in delays.sorted()) {
            val waitTime = delay - totalDelay
            logger.info("Targeting", "Scheduling screen delay: $waitTime ms")
            delay(waitTime)
            logger.info("Targeting", "Delay elapsed")
            onDelayElapsed()
            totalDelay += waitTime
        }
    }
}

/**
 * Produces one trigger per listed screen name, and all of them share the filter's single delay.
 */
internal fun ScreenDisplayFilter.createScreenDelayTriggers(): List<ScreenDelayTrigger> {
    return screens.map { screenName ->
        ScreenDelayTrigger(
            screenName = screenName,
            delayInSeconds = delayInSeconds.toInt()
        )
    }
}

private const val SCREEN_ORIENTATION_CHALLENGE_DELAY_MS = 3000L
private const val MILLIS_IN_SECOND = 1000L
