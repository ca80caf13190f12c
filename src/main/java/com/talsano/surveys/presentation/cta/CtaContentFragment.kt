/*
 * Abstract base for call-to-action content: a ContentFragment typed by its color scheme.
 */
package com.talsano.surveys.presentation.cta

import com.talsano.surveys.entities.survey.theme.ColorScheme
import com.talsano.surveys.presentation.base.ContentFragment

abstract class CtaContentFragment<T : ColorScheme> : ContentFragment<T>()
