package com.talsano.surveys.utils

import android.graphics.Rect
import java.lang.reflect.Modifier
import java.util.LinkedList

// Set the start or end edge of a Rect, honouring the layout direction.

fun Rect.setStart(
    value: Int,
    isRtl: Boolean,
) {
    if (isRtl) {
        right = value
    } else {
        left = value
    }
}

fun Rect.setEnd(
    value: Int,
    isRtl: Boolean,
) {
    if (isRtl) {
        left = value
    } else {
        right = value
    }
}

/**
 * Lists every non-static field of [obj] and of its superclasses together with its value.
 */
@Suppress("NestedBlockDepth")
fun reflectionToString(obj: Any): String {
    val messages = LinkedList<String>()
    // Walks up to Object, listing subclass fields before superclass fields, so a shadowed name can
    // appear twice.
    var clazz: Class<*>? = obj::class.java
    while (clazz != null) {
        val filteredFields =
            clazz.declaredFields.filterNot {
                Modifier.isStatic(it.modifiers)
            }

        filteredFields.forEach { field ->
            field.isAccessible = true

            // A null value prints as "null". Only non-null values are trimmed.
            val text = "${field.name}=${field.get(obj)?.toString()?.trim()}"
            messages.add(text)
        }
        clazz = clazz.superclass
    }

    return "${obj::class.java.simpleName}=[${messages.joinToString(", ")}]"
}

/**
 * Entries with null values are dropped into a new HashMap, and the input map is not modified.
 */
fun <T : Any> filterOutNullValues(map: Map<String, T?>): HashMap<String, T> =
    map.mapNotNull {
        val value = it.value
        if (value != null) it.key to value else null
    }.toMap(HashMap())
