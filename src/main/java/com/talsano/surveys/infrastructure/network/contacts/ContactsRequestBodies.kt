/*
 * Wraps contact actions in the request bodies that ContactsApi posts; each body is built from the
 * whole action.
 */
package com.talsano.surveys.infrastructure.network.contacts

import com.talsano.surveys.contacts.api.SurveyInteractionsRequestBody
import com.talsano.surveys.contacts.api.UserAttributesRequestBody
import com.talsano.surveys.entities.models.ContactAction

internal fun ContactAction.SetAttributes.toRequestBody() = UserAttributesRequestBody(this)

internal fun ContactAction.SurveyInteraction.toRequestBody() = SurveyInteractionsRequestBody(this)
