package com.talsano.surveys.presentation.design

/**
 * The design factory under the name its implementations use.
 */
internal typealias DisplayDesignEngine = DisplayDesignFactory
