/*
 * Combines the results of an audience's filters into one yes/no answer, joining them with AND or
 * OR as the audience's relation says.
 */
package com.talsano.surveys.targeting.audience

import com.talsano.surveys.core.targeting.audience.AudienceFilter
import com.talsano.surveys.entities.survey.audience.AudienceRelation
import com.talsano.surveys.entities.survey.audience.AudienceVisitorType

class Audience(
    val id: Long,
    val relation: AudienceRelation,
    val filters: List<AudienceFilter>,
    val visitorType: AudienceVisitorType
) {
    fun isSatisfied(): Boolean {
        // Every filter is evaluated before folding, with no short-circuit; an audience with no
        // filters passes because reduceOrNull gives null on an empty list.
        return filters
            .map { it.isSatisfied() }
            .reduceOrNull { acc, satisfied ->
                when (relation) {
                    AudienceRelation.OR -> acc || satisfied
                    AudienceRelation.AND -> acc && satisfied
                }
            } ?: true
    }
}
