package net.jalvovia

/**
 * Why a request failed: Connectivity, HttpFailure, ParseFailure, Timeout or UnknownFailure.
 */
sealed class Failure
