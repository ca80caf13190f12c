/*
 * Base for single-choice question fragments, generic over the color scheme type and supplying
 * default view-model creation extras.
 */
package com.talsano.surveys.presentation.question.single

import androidx.lifecycle.f_2

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

import p0.a_2

internal abstract class QuestionSingleFragment<T : ColorScheme> : ContentFragment<T>() {

    override fun getDefaultViewModelCreationExtras(): a_2 = f_2.a(this)

}
