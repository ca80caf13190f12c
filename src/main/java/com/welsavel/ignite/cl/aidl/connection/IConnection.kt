/*
 * Connects and disconnects the service binding; disconnect's callback is optional and defaults to
 * null.
 */
package com.welsavel.ignite.cl.aidl.connection

import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback

/**
 * Binding to the Ignite service.
 */
interface IConnection {
    fun connect(callback: IConnectionCallback)

    fun disconnect(callback: IConnectionCallback? = null)
}
