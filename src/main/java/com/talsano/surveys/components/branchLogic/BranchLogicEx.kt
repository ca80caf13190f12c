/*
 * Maps the entity AND/OR operator onto the core operator, one to one.
 */
package com.talsano.surveys.components.branchLogic

import com.talsano.surveys.core.logic.core.AndOrOperator
import com.talsano.surveys.entities.survey.surveyLogic.SurveyLogicOperator

/**
 * An exhaustive when expression, so a new entity operator must be mapped here before the code
 * compiles.
 */
fun SurveyLogicOperator.toCoreOperator(): AndOrOperator =
    when (this) {
        SurveyLogicOperator.AND -> AndOrOperator.AND
        SurveyLogicOperator.OR -> AndOrOperator.OR
    }
