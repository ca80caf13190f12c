package app.serial.collections

import java.util.Collections

// Stand-ins for the Kotlin runtime's hidden map builder: a map filled in order, then handed out read-only.

internal fun <K, V> createMapBuilder(capacity: Int): MutableMap<K, V> = LinkedHashMap(capacity)

internal fun <K, V> MutableMap<K, V>.build(): Map<K, V> = Collections.unmodifiableMap(this)
