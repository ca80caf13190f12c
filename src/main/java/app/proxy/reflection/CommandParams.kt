/*
 * Gives the request steps' parameter holders one static place to reach Kotlin reflection and typed
 * JSON reads. Each companion function forwards to a property's Java field or getter, to an
 * app.json extension on JSONObject, or to JsonObjectFactory. Several names lead to the same call,
 * so either name of a pair behaves alike. The class holds no state; subclasses such as EmptyParams
 * add only their own fields.
 */
package app.proxy.reflection

import app.json.optBooleanOrNull
import app.json.optDoubleOrNull
import app.json.optIntList
import app.json.optIntOrNull
import app.json.optLongList
import app.json.optLongOrNull
import app.json.optStringList
import app.json.optStringOrNull
import json.JsonObjectFactory
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import org.json.JSONObject

/**
 * Base of the parameter holders of the request steps. Its companion holds the readers and
 * writers of model fields that the client calls through this name.
 */
open class CommandParams {
    /**
     * These are stateless forwarders. javaFieldOf and fieldOf give null for a property without a
     * backing field, as kotlin.reflect.jvm.javaField does.
     */
    companion object {
        fun javaFieldOf(property: KProperty<*>) = property.javaField
        fun fieldOf(property: KProperty<*>) = property.javaField
        fun javaGetterOf(property: KProperty<*>) = property.javaGetter
        fun getterOf(property: KProperty<*>) = property.javaGetter

        /**
         * Each getNullable… reader is the same call as its opt…OrNull twin, and each get…List
         * reader is the same call as its opt…List twin.
         */
        fun optStringOrNull(json: JSONObject, name: String) = json.optStringOrNull(name)
        fun optIntOrNull(json: JSONObject, name: String) = json.optIntOrNull(name)
        fun optLongOrNull(json: JSONObject, name: String) = json.optLongOrNull(name)
        fun optDoubleOrNull(json: JSONObject, name: String) = json.optDoubleOrNull(name)
        fun optBooleanOrNull(json: JSONObject, name: String) = json.optBooleanOrNull(name)
        fun optStringList(json: JSONObject, name: String) = json.optStringList(name)
        fun optIntList(json: JSONObject, name: String) = json.optIntList(name)
        fun optLongList(json: JSONObject, name: String) = json.optLongList(name)
        fun getNullableString(json: JSONObject, name: String) = json.optStringOrNull(name)
        fun getNullableInt(json: JSONObject, name: String) = json.optIntOrNull(name)
        fun getNullableLong(json: JSONObject, name: String) = json.optLongOrNull(name)
        fun getNullableDouble(json: JSONObject, name: String) = json.optDoubleOrNull(name)
        fun getNullableBoolean(json: JSONObject, name: String) = json.optBooleanOrNull(name)
        fun getStringList(json: JSONObject, name: String) = json.optStringList(name)
        fun getIntList(json: JSONObject, name: String) = json.optIntList(name)
        fun getLongList(json: JSONObject, name: String) = json.optLongList(name)

        /** Reads a model of [type] from [json]. */
        fun parseJson(json: String, type: KClass<*>): Any = JsonObjectFactory.fromJson(json, type)
        /**
         * Same as parseJson. The result is typed Any, so the caller casts it to the model class.
         */
        fun fromJson(json: String, type: KClass<*>) = parseJson(json, type)

        /** Writes a nested model [value] as a JSON object. */
        fun toJsonValue(value: Any, type: KClass<*>): JSONObject = JsonObjectFactory.toJson(value)
    }
}
