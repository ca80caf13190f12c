/*
 * Builds core single-choice display logic from its entity form in the same layered way as the
 * range mapping: logic to groups, and groups to conditions. pointId and each group's value are
 * carried over as they are.
 */
package com.talsano.surveys.components.displayLogic

import com.talsano.surveys.core.logic.display.SingleChoiceDisplayLogic
import com.talsano.surveys.core.logic.display.groups.DisplayLogicSingleChoiceGroup
import com.talsano.surveys.core.logic.display.groups.DisplayLogicSingleChoiceGroupCondition
import com.talsano.surveys.entities.survey.surveyLogic.display.SingleChoiceDisplayLogicGroup
import com.talsano.surveys.entities.survey.surveyLogic.single.SurveyLogicSingleCondition
import com.talsano.surveys.entities.survey.surveyLogic.display.SingleChoiceDisplayLogic as EntitySingleChoiceDisplayLogic

/**
 * There is no IS_BETWEEN here, unlike the range conditions. The when lists three arms with no
 * else, so any new source constant must be mapped before this compiles.
 */
fun SurveyLogicSingleCondition.toCoreCondition(): DisplayLogicSingleChoiceGroupCondition =
    when (this) {
        SurveyLogicSingleCondition.IS -> DisplayLogicSingleChoiceGroupCondition.IS
        SurveyLogicSingleCondition.IS_NOT -> DisplayLogicSingleChoiceGroupCondition.IS_NOT
        SurveyLogicSingleCondition.HAS_ANY_VALUE -> DisplayLogicSingleChoiceGroupCondition.HAS_ANY_VALUE
    }

private fun SingleChoiceDisplayLogicGroup.toCoreGroup(): DisplayLogicSingleChoiceGroup =
    DisplayLogicSingleChoiceGroup(
        condition = condition.toCoreCondition(),
        value = value
    )

/**
 * map keeps the entity group order in the core logic.
 */
internal fun EntitySingleChoiceDisplayLogic.toCoreLogic(): SingleChoiceDisplayLogic =
    SingleChoiceDisplayLogic(
        pointId = pointId,
        groups = groups.map { it.toCoreGroup() },
        groupOperator = groupOperator.toCoreOperator()
    )
