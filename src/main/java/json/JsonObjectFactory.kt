package json

import app.json.JsonField
import app.json.optBooleanOrNull
import app.json.optDoubleOrNull
import app.json.optIntOrNull
import app.json.optLongOrNull
import app.json.optStringOrNull
import kotlin.reflect.KProperty

import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The Ignite client's one JSON mapper. A model is read through its primary constructor: each
 * parameter takes the JSON value under the same-named property's [JsonField] key (else the
 * property's name). Required scalars must be present; nullable ones, lists and nested models
 * read as null when missing. A model is written from its properties the same way.
 */
object JsonObjectFactory {

    /** Reads the nested model of [property] from [json]. */
    @Throws(JSONException::class)
    fun fromProperty(property: KProperty<*>, json: String): Any =
        fromJson(json, property.returnType.classifier as KClass<*>)


    @Throws(JSONException::class)
    fun <T : Any> fromJson(json: String, type: KClass<T>): T = fromJson(JSONObject(json), type)

    @Throws(JSONException::class)
    fun <T : Any> fromJson(json: JSONObject, type: KClass<T>): T {
        val constructor = type.primaryConstructor ?: throw JSONException("Unable to parse json")
        val properties = type.memberProperties
        val arguments = constructor.parameters.map { parameter ->
            val property = properties.firstOrNull { it.name == parameter.name }
            if (property == null) null else read(json, property)
        }
        return constructor.call(*arguments.toTypedArray())
    }

    /** The JSON key of [property]. */
    fun keyOf(property: KProperty1<*, *>): String =
        property.javaField?.getAnnotation(JsonField::class.java)?.value ?: property.name

    private fun read(json: JSONObject, property: KProperty1<*, *>): Any? {
        val name = keyOf(property)
        val returnType = property.returnType
        val nullable = returnType.isMarkedNullable
        return when (returnType.classifier) {
            Boolean::class -> if (nullable) json.optBooleanOrNull(name) else json.getBoolean(name)
            Int::class -> if (nullable) json.optIntOrNull(name) else json.getInt(name)
            String::class -> if (nullable) json.optStringOrNull(name) else json.getString(name)
            Double::class -> if (nullable) json.optDoubleOrNull(name) else json.getDouble(name)
            Long::class -> if (nullable) json.optLongOrNull(name) else json.getLong(name)
            List::class -> {
                val array = json.optJSONArray(name) ?: return null
                val generic = property.javaGetter?.genericReturnType as? ParameterizedType ?: return null
                val element = generic.actualTypeArguments.first() as Class<*>
                readList(array, element)
            }
            else -> if (json.isNull(name)) null else {
                val kClass = returnType.classifier as? KClass<*> ?: return null
                fromJson(json.getJSONObject(name), kClass)
            }
        }
    }

    private fun readList(array: JSONArray, element: Class<*>): List<Any?> = (0 until array.length()).map { i ->
        when {
            element.isAssignableFrom(String::class.java) -> array.getString(i)
            element == Int::class.javaObjectType || element == Int::class.java -> array.getInt(i)
            element == Long::class.javaObjectType || element == Long::class.java -> array.getLong(i)
            else -> fromJson(array.getJSONObject(i), element.kotlin)
        }
    }

    /** Writes [value]'s properties under their JSON keys; null nested objects stay as JSON null. */
    fun toJson(value: Any): JSONObject {
        val json = JSONObject()
        for (property in value::class.memberProperties) {
            val name = keyOf(property)
            json.put(name, toJsonValue(property.getter.call(value)))
        }
        return json
    }

    private fun toJsonValue(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is String, is Boolean, is Int, is Long, is Double, is Float -> value
        is List<*> -> JSONArray().also { array -> value.forEach { array.put(toJsonValue(it)) } }
        else -> toJson(value)
    }
}

/** Reads a model of [type] from [json] (see [JsonObjectFactory]). */
@Throws(JSONException::class)
fun <T : Any> fromJSONString(json: String, type: KClass<T>): T = JsonObjectFactory.fromJson(json, type)

