/*
 * Holds what a question header shows and writes it to a Parcel by hand. writeToParcel and
 * createFromParcel must keep the same order: introduction, title, number, visibility as an int,
 * then the image. The image is written inline by SurveyPointImageBindingData rather than as a
 * nested Parcelable. Null strings read back as empty ones.
 */
package com.talsano.surveys.presentation.widget

import android.os.Parcel
import android.os.Parcelable
import com.talsano.surveys.entities.survey.questions.SurveyPointImage

/**
 * What a question header shows: the optional image, the question number (shown only when
 * isVisible), the title and the introduction.
 */
internal data class QuestionHeaderBindingData(
    val introduction: String,
    val title: String,
    val questionNumber: String,
    val isVisible: Boolean,
    val image: SurveyPointImageBindingData,
) : Parcelable {

    object Factory

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(introduction)
        parcel.writeString(title)
        parcel.writeString(questionNumber)
        // The Boolean is stored as 1 or 0; reading back any value other than 1 gives false.
        parcel.writeInt(if (isVisible) 1 else 0)
        // The image goes in inline with no class name, so reading must call
        // SurveyPointImageBindingData's creator directly at this same position.
        image.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<QuestionHeaderBindingData> {
        override fun createFromParcel(parcel: Parcel): QuestionHeaderBindingData = QuestionHeaderBindingData(
            introduction = parcel.readString().orEmpty(),
            title = parcel.readString().orEmpty(),
            questionNumber = parcel.readString().orEmpty(),
            isVisible = parcel.readInt() == 1,
            image = SurveyPointImageBindingData.CREATOR.createFromParcel(parcel),
        )

        override fun newArray(size: Int): Array<QuestionHeaderBindingData?> = arrayOfNulls(size)
    }
}

/**
 * The question's image, or null when the question has none.
 */
internal data class SurveyPointImageBindingData(
    val surveyPointImage: SurveyPointImage?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable writes the class name and then the object, or a null marker when there
        // is no image, so the read side gets null back for a question without an image.
        parcel.writeParcelable(surveyPointImage, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SurveyPointImageBindingData> {
        /**
         * The class loader of SurveyPointImage lets readParcelable find the stored class; the
         * deprecated overload is used, with its warning suppressed.
         */
        override fun createFromParcel(parcel: Parcel): SurveyPointImageBindingData =
            @Suppress("DEPRECATION")
            SurveyPointImageBindingData(parcel.readParcelable(SurveyPointImage::class.java.classLoader))

        override fun newArray(size: Int): Array<SurveyPointImageBindingData?> = arrayOfNulls(size)
    }
}
