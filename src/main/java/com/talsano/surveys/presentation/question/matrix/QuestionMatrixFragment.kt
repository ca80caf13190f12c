/*
 * Abstract base for matrix question screens that adds nothing to ContentFragment.
 */
package com.talsano.surveys.presentation.question.matrix

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

internal abstract class QuestionMatrixFragment<T : ColorScheme> : ContentFragment<T>()
