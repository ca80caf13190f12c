package com.talsano.surveys.utils

/**
 * The same clock under the name the utils package uses.
 */
typealias TimestampProvider = com.talsano.surveys.core.providers.TimestampProvider
