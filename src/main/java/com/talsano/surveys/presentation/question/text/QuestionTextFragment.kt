/*
 * Abstract base for text-question fragments, generic over the color scheme; it only overrides the
 * default view-model creation extras with f_2.a(this).
 */
package com.talsano.surveys.presentation.question.text

import androidx.lifecycle.f_2
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment
import p0.a_2

internal abstract class QuestionTextFragment<T : ColorScheme> : ContentFragment<T>() {
    override val defaultViewModelCreationExtras: a_2 get() = f_2.a(this)
}
