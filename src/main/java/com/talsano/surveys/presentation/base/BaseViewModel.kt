package com.talsano.surveys.presentation.base

/**
 * A view model kept across configuration changes by the activity itself.
 */
open class BaseViewModel {
    open fun onCleared() = Unit
}
