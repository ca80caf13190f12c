package app.savedstate

/** The names ClassRestorer uses for AndroidX's saved-state registry and its providers. */
typealias SavedStateRegistry = androidx.savedstate.SavedStateRegistry

typealias SavedStateProvider = androidx.savedstate.SavedStateRegistry.SavedStateProvider
