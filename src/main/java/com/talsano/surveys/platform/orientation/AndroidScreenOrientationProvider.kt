/*
 * Reports the screen orientation as portrait or landscape and notifies observers when it changes.
 * On construction it records the current orientation and registers component callbacks on the
 * given context. Each configuration change is mapped to the two-value enum and compared with the
 * last value seen. Only an actual change is logged, published and stored. Observers are not sent
 * the starting value; getCurrentOrientation supplies it.
 */
package com.talsano.surveys.platform.orientation

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import com.talsano.surveys.core.logging.SdkLogger
import com.talsano.surveys.core.models.ScreenOrientation
import com.talsano.surveys.core.providers.ScreenOrientationProvider
import com.talsano.surveys.helpers.Observable

internal class AndroidScreenOrientationProvider(
    private val appContext: Context,
    private val logger: SdkLogger
) : ScreenOrientationProvider, ScreenOrientationChangeNotifier {
    private val orientationObservable: Observable<ScreenOrientation> = Observable()
    /**
     * This is initialised before init, so the first callback compares against the orientation at
     * construction time.
     */
    private var lastOrientation: ScreenOrientation = getCurrentOrientation()

    init {
        appContext.registerComponentCallbacks(object : ComponentCallbacks {
            override fun onConfigurationChanged(newConfig: Configuration) {
                val orientation = resolveOrientation(newConfig.orientation)
                // Other configuration changes, such as a locale switch, also arrive here; this
                // check drops any that leave the orientation unchanged.
                if (orientation == lastOrientation) return
                logger.info("Presentation", "screen orientation changed to: $orientation")
                orientationObservable.notifyObservers(orientation)
                lastOrientation = orientation
            }

            override fun onLowMemory() {
                // No-op.
            }
        })
    }

    /**
     * Every value other than landscape becomes PORTRAIT, including ORIENTATION_UNDEFINED.
     */
    private fun resolveOrientation(configOrientation: Int): ScreenOrientation {
        if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) return ScreenOrientation.LANDSCAPE

        return ScreenOrientation.PORTRAIT
    }

    override fun getCurrentOrientation(): ScreenOrientation {
        val configOrientation = appContext.resources.configuration.orientation
        return resolveOrientation(configOrientation)
    }

    override fun observeOrientationChanges(): Observable<ScreenOrientation> = orientationObservable
}
