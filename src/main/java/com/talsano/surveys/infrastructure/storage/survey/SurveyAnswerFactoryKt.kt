/*
 * Holds the failure messages used by the answer factory's exactly-one and at-least-one require
 * checks.
 */
@file:JvmName("SurveyAnswerFactoryKt")

package com.talsano.surveys.infrastructure.storage.survey

internal const val SINGLE_ANSWER_REQUIRED_MESSAGE =
    "The answers list must contain exactly one item, even if it's an empty answer."
internal const val AT_LEAST_ONE_ANSWER_REQUIRED_MESSAGE =
    "The answers list must contain at least one item, even if it's an empty answer."
