package com.welsavel.ignite.cl.aidl.client.callbacks

/**
 * Told when the service connection is authorised or lost.
 */
interface IConnectionCallback {
    fun onConnected()

    fun onDisconnected(errorMessage: String?)
}
