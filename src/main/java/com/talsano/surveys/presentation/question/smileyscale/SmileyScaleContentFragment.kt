/*
 * Abstract base for smiley-scale question fragments, fixing the content fragment to a ColorScheme
 * subtype.
 */
package com.talsano.surveys.presentation.question.smileyscale

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

internal abstract class SmileyScaleContentFragment<T : ColorScheme> : ContentFragment<T>()
