/*
 * The conditions DisplayLogicFormGroup tests on each listed form field.
 */
package com.talsano.surveys.core.logic.display.groups

enum class DisplayLogicFormCondition {
    IS_FILLED_IN,
    IS_NOT_FILLED_IN,
    HAS_ANY_VALUE,
}
