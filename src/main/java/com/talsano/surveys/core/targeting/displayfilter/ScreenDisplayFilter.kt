package com.talsano.surveys.core.targeting.displayfilter

import com.talsano.surveys.core.providers.ActiveScreenProvider
import com.talsano.surveys.core.providers.TimestampProvider

/**
 * Passes when the survey names no screens, or when one of its screens is active and has been open
 * for at least the display delay.
 */
internal class ScreenDisplayFilter(
    selectedScreens: List<String>?,
    displayDelaySeconds: Long,
    private val activeScreenProvider: ActiveScreenProvider,
    private val timestampProvider: TimestampProvider,
) : DisplayFilter {
    val screens: List<String> = selectedScreens.orEmpty()
    val delayInSeconds: Long = displayDelaySeconds

    override fun isSatisfied(): Boolean {
        if (screens.isEmpty()) return true
        val now = timestampProvider.currentTimeMillis()
        return activeScreenProvider.provideActiveScreens().any { screen ->
            screen.screenName in screens && now - screen.timeOfCreationMs >= delayInSeconds * 1000L
        }
    }
}
