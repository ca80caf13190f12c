/*
 * Holds the text typed for a survey point with its hint, and flattens both into a Parcel. The
 * input is written first and the hint second, and the creator reads them back in that same order.
 */
package com.talsano.surveys.presentation.text.micro

import android.os.Parcel
import android.os.Parcelable

internal class MicroSurveyPointTextAnswer(
    var input: String,
    val inputHint: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(input)
            writeString(inputHint)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<MicroSurveyPointTextAnswer> {

        /**
         * Both strings are read with !!, so a null read from the parcel throws here instead of
         * reaching the non-null fields.
         */
        override fun createFromParcel(parcel: Parcel): MicroSurveyPointTextAnswer {
            return MicroSurveyPointTextAnswer(
                with(parcel) {
                    readString()!!
                },
                with(parcel) {
                    readString()!!
                }
            )
        }

        override fun newArray(size: Int): Array<MicroSurveyPointTextAnswer?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MicroSurveyPointTextAnswer> = Creator()
    }
}
