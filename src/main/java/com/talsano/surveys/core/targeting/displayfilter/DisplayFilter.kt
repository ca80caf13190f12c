package com.talsano.surveys.core.targeting.displayfilter

/**
 * One condition a survey must meet to be shown now.
 */
interface DisplayFilter {
    fun isSatisfied(): Boolean
}
