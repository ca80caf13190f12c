package com.talsano.surveys.utils

import com.talsano.surveys.helpers.Observable
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Current [AppState] and its changes.
 */
internal interface AppStateProvider {
    val currentState: AppState

    fun observeAppStateChanges(): Observable<AppState>
}

/**
 * The current state first, then every change, without repeats.
 */
internal fun AppStateProvider.appStateFlow(): Flow<AppState> = callbackFlow {
    val observer = Observable.Observer<AppState> { trySend(it) }
    observeAppStateChanges().addObserver(observer)
    trySend(currentState)
    awaitClose { observeAppStateChanges().removeObserver(observer) }
}.distinctUntilChanged()
