package app.reflection

import app.json.addParsedItem
import kotlin.reflect.KType
import kotlin.reflect.full.withNullability

/**
 * Reads the elements of a model list and gives the nullable form of a type.
 */
object ArrayElementSetter {
    /** Adds the [elementClass] model read from [json] to [list]; gives the next index. */
    fun addParsedElement(elementClass: Class<*>, json: String, list: MutableList<Any?>, index: Int): Int =
        elementClass.addParsedItem(json, list, index)

    fun addParsed(elementClass: Class<*>, json: String, list: MutableList<Any?>, index: Int) =
        addParsedElement(elementClass, json, list, index)

    fun appendElement(elementClass: Class<*>, json: String, list: MutableList<Any?>, index: Int) =
        addParsedElement(elementClass, json, list, index)

    /** [type] made nullable. */
    fun nullableTypeOf(type: KType): KType = type.withNullability(true)

    fun unwrap(type: KType) = nullableTypeOf(type)
}
