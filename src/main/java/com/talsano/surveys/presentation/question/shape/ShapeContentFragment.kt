/*
 * Base for shape-question content fragments that narrows the color scheme type and builds default
 * view-model creation extras from the fragment itself.
 */
package com.talsano.surveys.presentation.question.shape

import androidx.lifecycle.f_2

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

import p0.a_2

internal abstract class ShapeContentFragment<T : ColorScheme> : ContentFragment<T>() {

    override fun getDefaultViewModelCreationExtras(): a_2 {
        return f_2.a(this)
    }
}
