package com.talsano.surveys.presentation.base

/**
 * What the display engine asks of the survey screen.
 */
interface ActivityListener {
    fun finishActivity()

    fun setLayoutDirection(layoutDirection: Int)
}
