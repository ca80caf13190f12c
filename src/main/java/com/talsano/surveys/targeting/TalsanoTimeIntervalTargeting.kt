/*
 * Calls onTimePassed once per 60-second interval after start(), running on the supplied
 * dispatcher, but only while the app is in the foreground. Lifecycle events pause the delay
 * coroutine on background and restart it on foreground. Each pause or resume subtracts the elapsed
 * time from remainingDelayMs, so time spent away still counts and an overdue interval fires as
 * soon as the app returns. The started flag limits all of this to the span between start() and
 * clear().
 */
package com.talsano.surveys.targeting

import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.utils.AppLifecycleProvider
import com.talsano.surveys.utils.AppLifecycleState
import com.talsano.surveys.utils.TimestampProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class TalsanoTimeIntervalTargeting(
    private val timestampProvider: TimestampProvider,
    appLifecycleProvider: AppLifecycleProvider,
    private val logger: SdkLogger,
    mainDispatcher: CoroutineDispatcher,
) : TimeIntervalTargeting {

    companion object {
        /**
         * Interval length; remainingDelayMs is reset to this by start(), by clear() and after
         * every firing.
         */
        const val RECHALLENGE_INTERVAL_MS = 60_000L
    }

    override var onTimePassed: () -> Unit = {}

    private var intervalJob: Job? = null
    private val coroutineScope = CoroutineScope(mainDispatcher)
    private var remainingDelayMs: Long = RECHALLENGE_INTERVAL_MS
    private var lastDelayStartTimeMs: Long = 0L
    private var backgroundStartTimeMs: Long = 0L

    /**
     * Seeded from the current state so start() knows whether to begin counting at once.
     */
    private var isInForeground: Boolean =
        appLifecycleProvider.currentState == AppLifecycleState.FOREGROUND

    private var started = false

    init {
        appLifecycleProvider.observeLifecycleChanges().addObserver { lifecycleState ->
            when (lifecycleState) {
                AppLifecycleState.FOREGROUND -> onAppForeground()
                AppLifecycleState.BACKGROUND -> onAppBackground()
            }
        }
    }

    private fun onAppBackground() {
        if (isInForeground && started) {
            // Deducts foreground time already waited; e.g. 60000 ms remaining and 20000 ms since
            // the delay began leaves 40000 ms.
            val timeSpentSinceLastStart = timestampProvider.currentTimeMillis() - lastDelayStartTimeMs
            remainingDelayMs = maxOf(0, remainingDelayMs - timeSpentSinceLastStart)

            backgroundStartTimeMs = timestampProvider.currentTimeMillis()
            logger.info("Targeting", "App went to background. Pausing timer, remaining delay: ${remainingDelayMs}ms")
            intervalJob?.cancel()
        }
        isInForeground = false
    }

    private fun onAppForeground() {
        if (!isInForeground && started) {
            // Background time also counts: with 40000 ms left and 50000 ms away, the result clamps
            // to 0 and the restarted timer fires immediately.
            val timeSpentInBackground = timestampProvider.currentTimeMillis() - backgroundStartTimeMs
            remainingDelayMs = maxOf(0, remainingDelayMs - timeSpentInBackground)

            logger.info(
                "Targeting", "App returned to foreground. " +
                        "Time in background: ${timeSpentInBackground}ms, remaining delay: ${remainingDelayMs}ms"
            )

            startTimer()
        }
        isInForeground = true
    }

    private fun startTimer() {
        intervalJob?.cancel()
        intervalJob = coroutineScope.launch {
            while (isActive) {
                // Recorded on each cycle so onAppBackground can measure how much of the current
                // delay has passed.
                lastDelayStartTimeMs = timestampProvider.currentTimeMillis()
                delay(remainingDelayMs)
                logger.info("Targeting", "Time interval targeting triggered")
                onTimePassed()
                // After a firing, each later cycle waits the full interval.
                remainingDelayMs = RECHALLENGE_INTERVAL_MS
            }
        }
    }

    /**
     * While started is false, lifecycle callbacks only update isInForeground and never restart the
     * timer.
     */
    override fun clear() {
        started = false
        intervalJob?.cancel()
        remainingDelayMs = RECHALLENGE_INTERVAL_MS
    }

    override fun start() {
        started = true
        remainingDelayMs = RECHALLENGE_INTERVAL_MS
        if (isInForeground) {
            startTimer()
        } else {
            backgroundStartTimeMs = timestampProvider.currentTimeMillis()
            logger.info("Targeting", "Timer started but app is in background. Will resume when app returns to foreground.")
        }
    }
}
