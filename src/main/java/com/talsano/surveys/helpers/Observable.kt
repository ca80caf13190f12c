package com.talsano.surveys.helpers

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds observers and hands each notified value to all of them, in the order they were added.
 * Observers are called on the thread that notifies.
 */
open class Observable<T> {

    fun interface Observer<T> {
        fun update(value: T)
    }

    private val observers = CopyOnWriteArrayList<Observer<T>>()

    open fun addObserver(observer: Observer<T>) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: Observer<T>) {
        observers.remove(observer)
    }

    open fun notifyObservers(value: T) {
        observers.forEach { it.update(value) }
    }
}
