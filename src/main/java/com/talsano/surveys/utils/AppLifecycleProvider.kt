package com.talsano.surveys.utils

import com.talsano.surveys.helpers.Observable

/**
 * Whether the app is in the foreground, and each switch between foreground and background.
 */
internal interface AppLifecycleProvider {
    val currentState: AppLifecycleState

    fun observeLifecycleChanges(): Observable<AppLifecycleState>
}
