package com.talsano.surveys.targeting.displayfilter

/**
 * The screen filter under the targeting package name.
 */
internal typealias ScreenDisplayFilter = com.talsano.surveys.core.targeting.displayfilter.ScreenDisplayFilter
