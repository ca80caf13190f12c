/*
 * Contract for looking up a typeface of a given FontType; the result may be null.
 */
package com.talsano.surveys.presentation.theming

import android.content.Context
import android.graphics.Typeface

internal interface FontProvider {

    fun provideFont(context: Context, fontType: FontType): Typeface?
}
