/*
 * Values for whether backend targeting is on, with UNKNOWN when that has not been determined.
 */
package com.talsano.surveys.infrastructure.storage.contacts

enum class BackendTargetingState {
    ENABLED,
    DISABLED,
    UNKNOWN
}
