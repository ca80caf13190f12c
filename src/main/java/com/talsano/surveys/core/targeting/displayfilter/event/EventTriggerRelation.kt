/*
 * Names the two ways conditions can be joined: all must hold, or any one.
 */
package com.talsano.surveys.core.targeting.displayfilter.event

enum class EventTriggerRelation {
    AND, OR
}
