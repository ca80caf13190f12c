package com.talsano.surveys.core.targeting

/**
 * The chance result under the core package name.
 */
typealias SurveyChanceResult = com.talsano.surveys.targeting.SurveyChanceResult
