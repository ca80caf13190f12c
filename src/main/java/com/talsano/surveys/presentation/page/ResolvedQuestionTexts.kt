/*
 * Carries one question's resolved display strings, handed whole to every question view model and
 * header builder.
 */
package com.talsano.surveys.presentation.page

internal data class ResolvedQuestionTexts(
    val title: String,
    val introduction: String,
    val questionLabel: String,
    val commentHint: String,
    val addFileLabel: String,
    val uploadingLabel: String,
    val stillUploadingLabel: String,
)
