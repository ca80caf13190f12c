package com.welsavel.ignite.cl.aidl.client.callbacks

/**
 * Reply of one service call: a response model [R], an error model [E] and a progress model [P].
 */
interface IResponseCallback<R, E, P> {
    fun onSuccess(response: R)

    fun onError(error: E)

    fun onProgress(progress: P)
}
