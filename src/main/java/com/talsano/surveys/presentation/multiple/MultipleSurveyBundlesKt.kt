package com.talsano.surveys.presentation.multiple

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.RequiresApi
import com.talsano.surveys.presentation.date.micro.MicroSurveyPointDateContentView
import com.talsano.surveys.presentation.fileupload.FileUploadContentSavedState
import com.talsano.surveys.presentation.form.micro.MicroSurveyPointFormContentView
import com.talsano.surveys.presentation.matrix.micro.MicroSurveyPointMatrixContentView
import com.talsano.surveys.presentation.multiple.micro.MicroSurveyPointMultipleContentView
import com.talsano.surveys.presentation.nps.micro.MicroSurveyPointNpsContentView
import com.talsano.surveys.presentation.rating.RatingContentSavedState
import com.talsano.surveys.presentation.single.micro.MicroSurveyPointSingleContentView
import com.talsano.surveys.presentation.smileyscale.micro.MicroSurveyPointSmileyScaleContentView
import com.talsano.surveys.presentation.text.micro.MicroSurveyPointTextContentView

/**
 * Typed reads of the saved states the question views keep under "SAVED_STATE" (API 33's typed
 * getParcelable). The Java file of the same name also held unrelated code and stays out of the
 * build.
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
internal object MultipleSurveyBundles {
    private const val SAVED_STATE = "SAVED_STATE"

    fun readNpsSavedState(bundle: Bundle) =
        bundle.getParcelable(SAVED_STATE, MicroSurveyPointNpsContentView.SavedState::class.java)

    fun readRatingSavedState(bundle: Bundle) = bundle.getParcelable(SAVED_STATE, RatingContentSavedState::class.java)

    fun readSingleSavedState(bundle: Bundle) =
        bundle.getParcelable(SAVED_STATE, MicroSurveyPointSingleContentView.SavedState::class.java)

    fun readSmileyScaleSavedState(bundle: Bundle) =
        bundle.getParcelable(SAVED_STATE, MicroSurveyPointSmileyScaleContentView.SavedState::class.java)

    fun readMatrixSavedState(bundle: Bundle) =
        bundle.getParcelable(SAVED_STATE, MicroSurveyPointMatrixContentView.SavedState::class.java)

    fun readMultipleSavedState(bundle: Bundle) =
        bundle.getParcelable(SAVED_STATE, MicroSurveyPointMultipleContentView.SavedState::class.java)

    fun readFormSavedState(bundle: Bundle) =
        bundle.getParcelable(SAVED_STATE, MicroSurveyPointFormContentView.SavedState::class.java)

    fun readTextSavedState(bundle: Bundle) =
        bundle.getParcelable(SAVED_STATE, MicroSurveyPointTextContentView.SavedState::class.java)

    fun readDateSavedState(bundle: Bundle) =
        bundle.getParcelable(SAVED_STATE, MicroSurveyPointDateContentView.SavedState::class.java)

    fun readFileUploadSavedState(bundle: Bundle) = bundle.getParcelable(SAVED_STATE, FileUploadContentSavedState::class.java)

    fun getSavedStateParcelable(bundle: Bundle): Parcelable? = bundle.getParcelable(SAVED_STATE, Parcelable::class.java)

    inline fun <reified T : Parcelable> readParcelable(bundle: Bundle, key: String): T? =
        bundle.getParcelable(key, T::class.java)
}

/**
 * The parcelable a question keeps under "SAVED_STATE" (API 33's typed read).
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
internal fun Bundle.bundleGetParcelable(): Parcelable? = getParcelable("SAVED_STATE", Parcelable::class.java)
