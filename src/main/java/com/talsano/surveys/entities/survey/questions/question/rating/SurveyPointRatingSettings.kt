/*
 * Defines the settings for rating question points: the parent's disclaimer and mandatory flags
 * plus a nullable flag for whether a comment is mandatory.
 */
package com.talsano.surveys.entities.survey.questions.question.rating

import com.talsano.surveys.entities.survey.questions.DisclaimerSettings
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionPointSettings

interface SurveyPointRatingSettings : SurveyQuestionPointSettings {
    override val disclaimerSettings: DisclaimerSettings?
    override val isMandatory: Boolean
    val isCommentMandatory: Boolean?
}
