/*
 * Parcels one form display-logic group by hand, so writeToParcel and CREATOR must handle the same
 * fields in the same order. When JSON omits the field operator it defaults to AND.
 */
package com.talsano.surveys.entities.survey.surveyLogic.display

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.form.SurveyLogicFormCondition
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * [fieldId] lists the form fields the condition is checked on, joined by [fieldIdOperator].
 */
@Serializable
data class FormDisplayLogicGroup(
    val condition: SurveyLogicFormCondition,
    @SerialName("field_id_operator")
    val fieldIdOperator: SurveyLogicOperator = SurveyLogicOperator.AND,
    @SerialName("field_id")
    val fieldId: List<Long> = emptyList(),
) : Parcelable {
    /**
     * Enums go by constant name, not by JSON name, then the id count followed by each id; fieldId
     * [3, 7] becomes 2, 3, 7.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(condition.name)
        parcel.writeString(fieldIdOperator.name)
        parcel.writeInt(fieldId.size)
        fieldId.forEach { parcel.writeLong(it) }
    }

    override fun describeContents(): Int = 0

    /**
     * CREATOR is a JvmField so the platform finds it as a static field when unparcelling.
     */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FormDisplayLogicGroup> =
            object : Parcelable.Creator<FormDisplayLogicGroup> {
                // The reads mirror writeToParcel; valueOf throws on an unknown name, and !! throws
                // on a null string.
                override fun createFromParcel(parcel: Parcel) = FormDisplayLogicGroup(
                    condition = SurveyLogicFormCondition.valueOf(parcel.readString()!!),
                    fieldIdOperator = SurveyLogicOperator.valueOf(parcel.readString()!!),
                    fieldId = List(parcel.readInt()) { parcel.readLong() },
                )

                override fun newArray(size: Int) = arrayOfNulls<FormDisplayLogicGroup>(size)
            }
    }
}
