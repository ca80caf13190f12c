package com.talsano.surveys.entities.survey.questions.form

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One contact form field; [fieldType] is e.g. "email", "first_name", "phone" or "consent". */
@Parcelize
@Serializable
data class SurveyFormField(
    val id: Long,
    @SerialName("field_type")
    val fieldType: String,
    val label: String = "",
    val required: Boolean = false,
) : Parcelable
