/*
 * Base NPS content fragment over a colour scheme type whose default view-model creation extras
 * come from f_2.a(this).
 */
package com.talsano.surveys.presentation.nps

import androidx.lifecycle.f_2
import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment
import p0.a_2

abstract class NpsContentFragment<T : ColorScheme> : ContentFragment<T>() {
    override fun getDefaultViewModelCreationExtras(): a_2 = f_2.a(this)
}
