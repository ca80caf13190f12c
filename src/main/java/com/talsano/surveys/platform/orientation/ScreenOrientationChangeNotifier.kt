/*
 * Declares one accessor for the observable that carries orientation changes; it is visible only
 * within the module.
 */
package com.talsano.surveys.platform.orientation

import com.talsano.surveys.core.models.ScreenOrientation
import com.talsano.surveys.helpers.Observable

internal interface ScreenOrientationChangeNotifier {
    fun observeOrientationChanges(): Observable<ScreenOrientation>
}
