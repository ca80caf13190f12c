/*
 * Gives question-answered events a toRequestBody conversion that wraps each one in a
 * QuestionAnsweredRequestBody.
 */
@file:JvmName("QuestionAnsweredRequestBodyKt")

package com.talsano.surveys.respondent.api

import com.talsano.surveys.entities.models.RespondentEvent

private const val DISTRIBUTION_CHANNEL = "mobile"

internal fun RespondentEvent.QuestionAnswered.toRequestBody() =
    QuestionAnsweredRequestBody(this)
