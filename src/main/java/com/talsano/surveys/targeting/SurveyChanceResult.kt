/*
 * Compares a generated percentage with an optional threshold and returns success or failure.
 */
package com.talsano.surveys.targeting

enum class SurveyChanceResult {
    SUCCESS,
    FAILURE;

    companion object {
        fun fromPercentage(generatedPercentage: Double, expectedPercentage: Double?): SurveyChanceResult {
            // A null, zero or negative threshold always fails, so even a generated 0.0 fails.
            if (expectedPercentage == null || expectedPercentage <= 0) return FAILURE

            // Equality succeeds: 30.0 against 30.0 gives SUCCESS.
            return if (generatedPercentage <= expectedPercentage) {
                SUCCESS
            } else {
                FAILURE
            }
        }
    }
}
