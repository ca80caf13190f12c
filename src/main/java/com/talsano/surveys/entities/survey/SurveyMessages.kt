package com.talsano.surveys.entities.survey

import android.os.Parcelable
import com.talsano.surveys.entities.survey.translations.SurveyMessagesTranslation
import com.talsano.surveys.entities.survey.translations.Translatable
import com.talsano.surveys.utils.extensions.ifNullOrBlankNullable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The survey's own texts for buttons, hints and errors. A null text leaves the SDK's default.
 */
@Parcelize
@Serializable
data class SurveyMessages(
    @SerialName("answer_required")
    val answerRequiredText: String? = null,
    @SerialName("input_text_placeholder")
    val inputTextPlaceholder: String? = null,
    @SerialName("file_add")
    val fileAddText: String? = null,
    @SerialName("file_uploading")
    val fileUploadingText: String? = null,
    @SerialName("file_still_uploading")
    val fileStillUploadingText: String? = null,
    @SerialName("navigation_back")
    val navigationBackText: String? = null,
    @SerialName("submit")
    val submitText: String? = null,
) : Parcelable, Translatable<SurveyMessagesTranslation, SurveyMessages> {

    /** A blank or missing translated text keeps the current one. */
    override fun translatedWith(translation: SurveyMessagesTranslation?): SurveyMessages = copy(
        answerRequiredText = translation?.answerRequiredText.ifNullOrBlankNullable(answerRequiredText),
        inputTextPlaceholder = translation?.inputTextPlaceholder.ifNullOrBlankNullable(inputTextPlaceholder),
        fileAddText = translation?.fileAddText.ifNullOrBlankNullable(fileAddText),
        fileUploadingText = translation?.fileUploadingText.ifNullOrBlankNullable(fileUploadingText),
        fileStillUploadingText = translation?.fileStillUploadingText.ifNullOrBlankNullable(fileStillUploadingText),
        navigationBackText = translation?.navigationBackText.ifNullOrBlankNullable(navigationBackText),
        submitText = translation?.submitText.ifNullOrBlankNullable(submitText),
    )
}
