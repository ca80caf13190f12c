package com.talsano.surveys.presentation.multiple

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.RequiresApi

/**
 * The parcelable a question keeps under "SAVED_STATE" (API 33's typed read).
 */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
internal fun Bundle.bundleGetParcelable(): Parcelable? = MultipleSurveyBundles.getSavedStateParcelable(this) as Parcelable?
