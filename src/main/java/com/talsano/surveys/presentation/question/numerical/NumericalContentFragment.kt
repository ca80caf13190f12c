/*
 * Declares the numerical question fragment base, whose default view-model creation extras come
 * from f_2.a called with this fragment.
 */
package com.talsano.surveys.presentation.question.numerical

import androidx.lifecycle.f_2
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment
import p0.a_2

abstract class NumericalContentFragment<T : ColorScheme> : ContentFragment<T>() {
    override val defaultViewModelCreationExtras: a_2
        get() = f_2.a(this)
}
