/*
 * Wraps an upstream flow so each collected value passes through FilterCollector, which forwards
 * only values that are true.
 */
package com.unity3d.ads.adplayer

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilterFlow<T>(private val upstream: Flow<T>) : Flow<T> {

    override suspend fun collect(collector: FlowCollector<T>) {
        upstream.collect(FilterCollector(collector))
    }
}
