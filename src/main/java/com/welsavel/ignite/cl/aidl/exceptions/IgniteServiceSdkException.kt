package com.welsavel.ignite.cl.aidl.exceptions

/**
 * Thrown by the SDK facade and client when a call can't be made.
 */
class IgniteServiceSdkException(message: String) : Exception(message)
