package com.talsano.surveys.entities.models

import kotlinx.serialization.Serializable

/** The respondent this device answers as; [isVerified] once the contacts backend confirmed it. */
@Serializable
data class Respondent(
    val uuid: String,
    val isVerified: Boolean,
)
