/*
 * Bundle helpers: a typed Parcelable read that uses MultipleSurveyBundles from Android 13 onward
 * and getParcelable below it, and a non-mutating merge.
 */
package com.talsano.surveys.utils.extensions

import android.os.Build
import android.os.Bundle
import android.os.Parcelable

import com.talsano.surveys.presentation.multiple.MultipleSurveyBundles

internal inline fun <reified T : Parcelable> Bundle.getParcelableCompat(key: String): T? {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        MultipleSurveyBundles.readParcelable(this@getParcelableCompat, key) as T?
    } else {
        this@getParcelableCompat.getParcelable<T>(key)
    }
}

internal fun Bundle.mergeWith(other: Bundle): Bundle {
    // Copying first leaves the receiver unchanged, and keys present in both take other's value.
    return Bundle(this).apply {
        putAll(other)
    }
}
