package com.unity3d.ads.adplayer

import kotlinx.coroutines.flow.FlowCollector

// Passes on only the values that are true.
internal class FilterCollector<T>(
    private val collector: FlowCollector<T>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // T must be Boolean at runtime, or the cast throws; false is dropped.
        if (value as Boolean) {
            collector.emit(value)
        }
    }
}
