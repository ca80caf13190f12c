/*
 * Values for whether authentication is enforced, with UNKNOWN when that has not been determined.
 */
package com.talsano.surveys.infrastructure.storage.contacts

enum class AuthenticationEnforcement {
    OPTIONAL,
    REQUIRED,
    UNKNOWN
}
