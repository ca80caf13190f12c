package com.talsano.surveys.entities.survey.surveyLogic.matrix

enum class SurveyLogicMatrixCondition {
    IS, IS_NOT, IS_BETWEEN, HAS_ANY_VALUE
}
