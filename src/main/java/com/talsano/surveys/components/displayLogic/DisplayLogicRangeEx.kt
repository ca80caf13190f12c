/*
 * Converts range display-logic entities into the core logic model. toCoreLogic maps each group
 * through toCoreGroup, which maps its condition through toCoreCondition and copies value
 * unchanged.
 */
package com.talsano.surveys.components.displayLogic

import com.talsano.surveys.core.logic.display.RangeDisplayLogic
import com.talsano.surveys.core.logic.display.groups.DisplayLogicRangeGroup
import com.talsano.surveys.core.logic.display.groups.DisplayLogicRangeGroupCondition
import com.talsano.surveys.entities.survey.surveyLogic.display.RangeDisplayLogicGroup
import com.talsano.surveys.entities.survey.surveyLogic.range.SurveyLogicRangeCondition
import com.talsano.surveys.entities.survey.surveyLogic.display.RangeDisplayLogic as EntityRangeDisplayLogic

/**
 * The when has no else branch, so it needs an arm for every SurveyLogicRangeCondition constant.
 * Adding a constant stops compilation until it is mapped here.
 */
fun SurveyLogicRangeCondition.toCoreCondition(): DisplayLogicRangeGroupCondition =
    when (this) {
        SurveyLogicRangeCondition.IS -> DisplayLogicRangeGroupCondition.IS
        SurveyLogicRangeCondition.IS_NOT -> DisplayLogicRangeGroupCondition.IS_NOT
        SurveyLogicRangeCondition.IS_BETWEEN -> DisplayLogicRangeGroupCondition.IS_BETWEEN
        SurveyLogicRangeCondition.HAS_ANY_VALUE -> DisplayLogicRangeGroupCondition.HAS_ANY_VALUE
    }

private fun RangeDisplayLogicGroup.toCoreGroup(): DisplayLogicRangeGroup = DisplayLogicRangeGroup(
    condition = condition.toCoreCondition(),
    value = value
)

/**
 * Groups keep their list order, and an empty groups list gives a core logic with no groups.
 */
internal fun EntityRangeDisplayLogic.toCoreLogic(): RangeDisplayLogic = RangeDisplayLogic(
    pointId = pointId,
    groups = groups.map { it.toCoreGroup() },
    groupOperator = groupOperator.toCoreOperator()
)
