/*
 * Holds the shared conversions from entity display logic to the core model, and the entry point
 * that builds a QuestionSuggestion from a survey point. toQuestionSuggestion reads the point's
 * operator and rules. It converts each rule through the dispatching toCoreLogic, which hands off
 * to the type-specific conversions in the sibling files. The operator goes through toCoreOperator,
 * which those sibling files also use for their group, field-id and answer-id operators.
 */
package com.talsano.surveys.components.displayLogic

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.core.logic.display.DisplayLogic
import com.talsano.surveys.core.logic.display.models.QuestionSuggestion
import com.talsano.surveys.entities.survey.questions.SurveyPoint
import com.talsano.surveys.entities.survey.questions.cta.SurveyCtaSurveyPoint
import com.talsano.surveys.entities.survey.questions.form.SurveyFormSurveyPoint
import com.talsano.surveys.entities.survey.questions.nps.SurveyNpsSurveyPoint
import com.talsano.surveys.entities.survey.questions.question.SurveyQuestionSurveyPoint
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator
import com.talsano.surveys.entities.survey.surveyLogic.display.DateDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.FileUploadDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.FormDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.MatrixDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.MultipleChoiceDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.RangeDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.SingleChoiceDisplayLogic
import com.talsano.surveys.entities.survey.surveyLogic.display.TextDisplayLogic

/**
 * In each branch a smart cast makes this.toCoreLogic() resolve to the extension for the more
 * specific receiver instead of recursing into this function. The when has no else, so the entity
 * DisplayLogic hierarchy must stay closed, and a new subtype needs a branch here.
 */
fun com.talsano.surveys.entities.survey.surveyLogic.display.DisplayLogic.toCoreLogic(): DisplayLogic {
    return when (this) {
        is TextDisplayLogic -> this.toCoreLogic()
        is DateDisplayLogic -> this.toCoreLogic()
        is RangeDisplayLogic -> this.toCoreLogic()
        is SingleChoiceDisplayLogic -> this.toCoreLogic()
        is MultipleChoiceDisplayLogic -> this.toCoreLogic()
        is MatrixDisplayLogic -> this.toCoreLogic()
        is FormDisplayLogic -> this.toCoreLogic()
        is FileUploadDisplayLogic -> this.toCoreLogic()
    }
}

fun SurveyLogicOperator.toCoreOperator(): AndOrOperator {
    return when (this) {
        SurveyLogicOperator.AND -> AndOrOperator.AND
        SurveyLogicOperator.OR -> AndOrOperator.OR
    }
}

/**
 * Only CTA, form, NPS and question points are accepted; any other point type throws
 * IllegalArgumentException. A null display-logic operator defaults to AND, so rules [A, B] with no
 * operator become A AND B. An empty rule list maps to an empty list.
 */
fun SurveyPoint.toQuestionSuggestion(): QuestionSuggestion {
    return when (this) {
        is SurveyCtaSurveyPoint -> {
            // CTA points keep their display logic under ctaSettings rather than settings; the
            // other three branches are otherwise identical.
            QuestionSuggestion(
                id,
                ctaSettings.displayLogicOperator
                    ?.toCoreOperator()
                    ?: AndOrOperator.AND,
                ctaSettings.displayLogic.map { it.toCoreLogic() },
            )
        }

        is SurveyFormSurveyPoint -> {
            QuestionSuggestion(
                id,
                settings.displayLogicOperator
                    ?.toCoreOperator()
                    ?: AndOrOperator.AND,
                settings.displayLogic.map { it.toCoreLogic() },
            )
        }

        is SurveyNpsSurveyPoint -> {
            QuestionSuggestion(
                id,
                settings.displayLogicOperator
                    ?.toCoreOperator()
                    ?: AndOrOperator.AND,
                settings.displayLogic.map { it.toCoreLogic() },
            )
        }

        is SurveyQuestionSurveyPoint -> {
            QuestionSuggestion(
                id,
                settings.displayLogicOperator
                    ?.toCoreOperator()
                    ?: AndOrOperator.AND,
                settings.displayLogic.map { it.toCoreLogic() },
            )
        }

        else -> {
            throw IllegalArgumentException("Unsupported survey point")
        }
    }
}
