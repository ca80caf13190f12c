/*
 * Abstract layer over ContentFragment that only narrows the colour scheme parameter to ColorScheme
 * subtypes.
 */
package com.talsano.surveys.presentation.question.multiple

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

internal abstract class QuestionMultipleFragment<T : ColorScheme> : ContentFragment<T>()
