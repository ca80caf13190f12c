/*
 * Lists seven operators for matching a property: equality, containment, existence, or any.
 */
package com.talsano.surveys.core.targeting.displayfilter.event

enum class EventTriggerPropertyOperator {
    IS_EQUAL, IS_NOT_EQUAL, CONTAINS, DOES_NOT_CONTAIN, EXISTS, DOES_NOT_EXIST, ANY
}
