package com.talsano.surveys.helpers

/**
 * An [Observable] that keeps the last notified value and hands it to each observer as it is
 * added.
 */
class BehaviourObservable<T> : Observable<T>() {

    @Volatile
    private var lastValue: Any? = NO_VALUE

    override fun addObserver(observer: Observer<T>) {
        super.addObserver(observer)
        val value = lastValue
        if (value !== NO_VALUE) {
            @Suppress("UNCHECKED_CAST")
            observer.update(value as T)
        }
    }

    override fun notifyObservers(value: T) {
        lastValue = value
        super.notifyObservers(value)
    }

    private object NO_VALUE
}
