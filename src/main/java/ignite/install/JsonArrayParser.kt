/*
 * Turns each object of a JSON array into an instance of the reified type and emits it to the
 * collector, one per element in array order. For every primary-constructor parameter it finds the
 * matching constructor property by name, reads that property's key and declared type, and chooses
 * a reader: plain getters for exact primitives and String, the JSON helpers for their unwrapped
 * forms, list readers for element types, or nested parsing for anything else. The collected
 * arguments are passed positionally to the primary constructor.
 */
package ignite.install

import annotations.JsonField
import core.getRawClass
import extensions.accessibleObject
import extensions.getJsonBoolean
import extensions.getJsonDouble
import extensions.getJsonInt
import extensions.getJsonIntList
import extensions.getJsonLong
import extensions.getJsonLongList
import extensions.getJsonString
import extensions.getJsonStringList
import extensions.getterMethod
import flow.Collector
import introspection.constructorParameters
import introspection.primaryConstructor
import java.lang.reflect.ParameterizedType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import reflection.addElementAndNext
import types.isListType
import util.isTypeEqual
import util.isUnwrappedTypeEqual
import util.parseJsonValue

/**
 * Parses each object of [array] into a [T] through its primary constructor and emits it.
 * A property's JSON key is the value of its [JsonField] annotation, or else its name.
 */
internal suspend inline fun <reified T> Collector<T>.parseArray(array: JSONArray) {
    for(i in 0 until array.length()) {
        // Builds a separate JSONObject from the element's text; getJSONObject throws JSONException
        // if an element is not an object.
        val jsonElement = JSONObject(array.getJSONObject(i).toString())
        val constructor = T::class.constructorParameters
        val primaryConstructor = T::class.primaryConstructor

        val values = primaryConstructor?.parameters?.map { p ->
            val param = constructor.firstOrNull { it.name == p.name } ?: return@map null
            val jsonTag = param.accessibleObject()?.annotations
                ?.filterIsInstance<JsonField>()
                ?.firstOrNull()
                ?.value ?: param.name
            val clazz = param.returnType
            return@map when {
                // These org.json getters throw JSONException when the key is missing or cannot be
                // coerced. Because exact types are tested first, they win over the unwrapped
                // branches below.
                clazz.isTypeEqual(Boolean::class.java) -> jsonElement.getBoolean(jsonTag)
                clazz.isTypeEqual(Int::class.java) -> jsonElement.getInt(jsonTag)
                clazz.isTypeEqual(String::class.java) -> jsonElement.getString(jsonTag)
                clazz.isTypeEqual(Double::class.java) -> jsonElement.getDouble(jsonTag)
                clazz.isTypeEqual(Long::class.java) -> jsonElement.getLong(jsonTag)
                clazz.isUnwrappedTypeEqual(String::class.java) -> jsonElement.getJsonString(jsonTag)
                clazz.isUnwrappedTypeEqual(Int::class.java) -> jsonElement.getJsonInt(jsonTag)
                clazz.isUnwrappedTypeEqual(Double::class.java) -> jsonElement.getJsonDouble(jsonTag)
                clazz.isUnwrappedTypeEqual(Long::class.java) -> jsonElement.getJsonLong(jsonTag)
                clazz.isUnwrappedTypeEqual(Boolean::class.java) -> jsonElement.getJsonBoolean(jsonTag)
                param.isListType() -> {
                    val type = param.getterMethod()?.genericReturnType
                    // A list property whose getter has no generic return type gets a null
                    // argument.
                    if(type !is ParameterizedType) return@map null

                    val genericType = type.getRawClass()


                    when {
                        // isAssignableFrom picks the first branch whose type the element class
                        // accepts; a supertype of String, such as CharSequence, takes the string
                        // branch.
                        genericType.isAssignableFrom(String::class.java) -> jsonElement.getJsonStringList(jsonTag)
                        genericType.isAssignableFrom(Int::class.javaObjectType) -> jsonElement.getJsonIntList(jsonTag)
                        genericType.isAssignableFrom(Long::class.javaObjectType) -> jsonElement.getJsonLongList(jsonTag)
                        else -> {
                            val data = mutableListOf<Any?>()
                            // A missing or non-array key gives a null argument.
                            val array = jsonElement.optJSONArray(jsonTag) ?: return@map null
                            val length = array.length()
                            var n = 0

                            while(n < length) {
                                // addElementAndNext returns the next index to read, so the loop
                                // ends only if that index grows.
                                n = addElementAndNext(genericType,array.getJSONObject(n).toString(), data, n)
                            }
                            data
                        }
                    }
                }
                else -> {
                    // isNull is true both for an absent key and for JSON null; otherwise the value
                    // must be an object.
                    if(!jsonElement.isNull(jsonTag)) {
                        parseJsonValue<Any?>(param, jsonElement.getJSONObject(jsonTag).toString())
                    }
                    else
                        null
                }
            }
        }?.toTypedArray()

        // A missing primary constructor throws JSONException instead of emitting.
        emit(primaryConstructor?.call(*values?: emptyArray<Any?>()) ?: throw JSONException("Unable to parse json"))
    }
}
