package com.talsano.surveys.utils

/**
 * What background work depends on: a usable network and the app shown in the foreground.
 */
data class AppState(
    val isNetworkAvailable: Boolean,
    val isInForeground: Boolean,
)
