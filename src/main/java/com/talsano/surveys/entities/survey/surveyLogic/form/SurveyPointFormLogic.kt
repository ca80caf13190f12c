/*
 * Branch rule of a form question, with condition groups over field ids. Both operators here are
 * nullable and default to null, unlike the display-logic form group, whose field operator defaults
 * to AND.
 */
package com.talsano.surveys.entities.survey.surveyLogic.form

import android.os.Parcelable
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class SurveyPointFormLogic(
    @SerialName("order_number")
    val orderNumber: Int,
    @SerialName("go_to")
    val goTo: Long,
    val groups: List<SurveyLogicFormGroup> = emptyList(),
    @SerialName("logic_operator")
    val logicOperator: SurveyLogicOperator? = null,
) : Parcelable

/**
 * [fields] are form field ids; [fieldOperator] joins the condition over them.
 */
@Parcelize
@Serializable
data class SurveyLogicFormGroup(
    val condition: SurveyLogicFormCondition,
    @SerialName("field_operator")
    val fieldOperator: SurveyLogicOperator? = null,
    val fields: List<Long> = emptyList(),
) : Parcelable
