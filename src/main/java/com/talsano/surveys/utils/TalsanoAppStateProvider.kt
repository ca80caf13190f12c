package com.talsano.surveys.utils

import com.talsano.surveys.helpers.NetworkStateProvider
import com.talsano.surveys.helpers.Observable

/**
 * Joins the network state and the app's lifecycle state into one [AppState]; observers hear each
 * change of either.
 */
internal class TalsanoAppStateProvider(
    private val networkStateProvider: NetworkStateProvider,
    private val appLifecycleProvider: AppLifecycleProvider,
) : AppStateProvider {

    private val appStateObservable = Observable<AppState>()

    override val currentState: AppState
        get() = AppState(
            isNetworkAvailable = networkStateProvider.isNetworkAvailable(),
            isInForeground = appLifecycleProvider.currentState == AppLifecycleState.FOREGROUND,
        )

    init {
        networkStateProvider.observeNetworkChanges().addObserver { notifyStateChanged() }
        appLifecycleProvider.observeLifecycleChanges().addObserver { notifyStateChanged() }
    }

    override fun observeAppStateChanges(): Observable<AppState> = appStateObservable

    private fun notifyStateChanged() {
        appStateObservable.notifyObservers(currentState)
    }
}
