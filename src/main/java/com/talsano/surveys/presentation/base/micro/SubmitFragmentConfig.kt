/*
 * Carries the settings a submit screen needs for one survey point so they can travel through a
 * Parcel. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel stores values without names. Booleans are stored as ints, 1 for true and 0 for
 * false.
 */
package com.talsano.surveys.presentation.base.micro

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.SurveyMessages
import com.talsano.surveys.entities.survey.questions.SurveyPoint

data class SubmitFragmentConfig(
    val surveyPoint: SurveyPoint,
    val hasNavigationButtons: Boolean,
    val surveyMessages: SurveyMessages,
    val forceCenterLayout: Boolean,
    val wasPointSeenBefore: Boolean,
    val isFirstSurveyPoint: Boolean
) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes. The !! throws if the parcel holds a null
     * survey point. Any non-zero int reads as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(SubmitFragmentConfig::class.java.classLoader)!!,
        parcel.readInt() != 0,
        SurveyMessages.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    /**
     * For example, this is true only when isFirstSurveyPoint is true and wasPointSeenBefore is
     * false. A first point that is shown again returns false.
     */
    fun isFirstPointForFirstTime(): Boolean = isFirstSurveyPoint && !wasPointSeenBefore

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(surveyPoint, flags)
        parcel.writeInt(if (hasNavigationButtons) 1 else 0)
        // The messages are written inline, without a class name, so the constructor reads them
        // back through SurveyMessages.CREATOR and not with readParcelable.
        surveyMessages.writeToParcel(parcel, flags)
        parcel.writeInt(if (forceCenterLayout) 1 else 0)
        parcel.writeInt(if (wasPointSeenBefore) 1 else 0)
        parcel.writeInt(if (isFirstSurveyPoint) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SubmitFragmentConfig> {
        override fun createFromParcel(parcel: Parcel): SubmitFragmentConfig = SubmitFragmentConfig(parcel)
        override fun newArray(size: Int): Array<SubmitFragmentConfig?> = arrayOfNulls(size)
    }
}
