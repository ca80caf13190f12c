package com.talsano.surveys.entities.colors

/**
 * The opacity applied to a theme colour for each control state of the micro theme.
 */
enum class MicroColorControlOpacity(val opacityValue: Float) {
    AnswerBackground(0.08f),
    ButtonDisabled(0.3f),
    ButtonTextDisabled(0.5f),
    InputHint(0.5f),
    LanguageSelectorBorder(0.2f),
    OutlinedButtonBorderDisabled(0.3f),
    OutlinedButtonTextDisabled(0.4f),
    Pressed(0.16f),
    SelectedLanguageItemBackground(0.12f),
    ShapeNotSelected(0.3f),
    ShapeSelected(1.0f),
    SurveyAlertBorder(0.3f),
    SurveyBackgroundDim(0.5f),
}
