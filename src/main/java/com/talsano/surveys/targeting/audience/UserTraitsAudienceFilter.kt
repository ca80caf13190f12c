/*
 * Combines several trait attribute checks into one audience verdict, reading the user traits once
 * and handing the same list to every attribute.
 */
package com.talsano.surveys.targeting.audience

import com.talsano.surveys.entities.survey.audience.AudienceRelation
import com.talsano.surveys.entities.survey.audience.AudienceRelation.AND
import com.talsano.surveys.entities.survey.audience.AudienceRelation.OR
import com.talsano.surveys.core.targeting.audience.AudienceFilter
import com.talsano.surveys.core.targeting.audience.attributes.AudienceUserFilterAttribute
import com.talsano.surveys.core.targeting.provider.CoreUserTraitsProvider

internal class UserTraitsAudienceFilter(
    private val attributes: List<AudienceUserFilterAttribute>,
    private val relation: AudienceRelation,
    private val exclude: Boolean,
    private val userTraitsProvider: CoreUserTraitsProvider
) : AudienceFilter {

    override fun isSatisfied(): Boolean {
        val traits = userTraitsProvider.provideUserTraits()

        // With no attributes the filter always passes, and exclude is not applied.
        return if (attributes.isEmpty()) {
            true
        } else {
            // Every attribute is evaluated, then the results are folded left with AND or OR; for
            // example, [true, false] with AND gives false, and exclude turns that into true.
            val targetingResult = attributes
                .map {
                    it.isSatisfiedBy(traits)
                }
                .reduce { a, b ->
                    when (relation) {
                        AND -> a and b
                        OR -> a or b
                    }
                }
            if (exclude) !targetingResult else targetingResult
        }
    }
}
