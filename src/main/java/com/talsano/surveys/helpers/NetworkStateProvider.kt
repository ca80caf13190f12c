package com.talsano.surveys.helpers

/**
 * Tells whether the device has a usable network and reports each change.
 */
internal interface NetworkStateProvider {
    fun isNetworkAvailable(): Boolean

    fun observeNetworkChanges(): Observable<Boolean>
}
