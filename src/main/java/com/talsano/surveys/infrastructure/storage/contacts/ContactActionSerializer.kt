/*
 * Turns the pending contact action list into one string and back, for storage in one preference
 * entry.
 */
package com.talsano.surveys.infrastructure.storage.contacts

import com.talsano.surveys.entities.models.ContactAction

internal interface ContactActionSerializer {
    fun serializeContactActions(actions: List<ContactAction>): String

    fun deserializeContactActions(serializedActions: String): List<ContactAction>
}
