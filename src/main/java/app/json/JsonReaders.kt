package app.json

import json.JsonObjectFactory
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.createType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import org.json.JSONObject

/*
 * The reply handlers' readers of models: a model is read through its primary constructor, each
 * parameter from the JSON key of its property (the [JsonField] value, else the property's name).
 * A nullable value reads as null when its key is missing or null; a list reads as null when its
 * key holds no array. The handlers call the same readers under several names.
 */

fun JSONObject.optStringOrNull(name: String): String? = if (isNull(name)) null else getString(name)

fun JSONObject.optIntOrNull(name: String): Int? = if (isNull(name)) null else getInt(name)

fun JSONObject.optLongOrNull(name: String): Long? = if (isNull(name)) null else getLong(name)

fun JSONObject.optDoubleOrNull(name: String): Double? = if (isNull(name)) null else getDouble(name)

fun JSONObject.optBooleanOrNull(name: String): Boolean? = if (isNull(name)) null else getBoolean(name)

fun JSONObject.optStringList(name: String): List<String>? = optJSONArray(name)?.let { a -> List(a.length()) { a.getString(it) } }

fun JSONObject.optIntList(name: String): List<Int>? = optJSONArray(name)?.let { a -> List(a.length()) { a.getInt(it) } }

fun JSONObject.optLongList(name: String): List<Long>? = optJSONArray(name)?.let { a -> List(a.length()) { a.getLong(it) } }

fun JSONObject.getStringValue(name: String) = optStringOrNull(name)
fun JSONObject.getIntValue(name: String) = optIntOrNull(name)
fun JSONObject.getLongValue(name: String) = optLongOrNull(name)
fun JSONObject.getDoubleValue(name: String) = optDoubleOrNull(name)
fun JSONObject.getBooleanValue(name: String) = optBooleanOrNull(name)
fun JSONObject.getStringListValue(name: String) = optStringList(name)
fun JSONObject.getIntListValue(name: String) = optIntList(name)
fun JSONObject.getLongListValue(name: String) = optLongList(name)

fun JSONObject.getStringOrNull(name: String) = optStringOrNull(name)
fun JSONObject.getIntOrNull(name: String) = optIntOrNull(name)
fun JSONObject.getLongOrNull(name: String) = optLongOrNull(name)
fun JSONObject.getDoubleOrNull(name: String) = optDoubleOrNull(name)
fun JSONObject.getBooleanOrNull(name: String) = optBooleanOrNull(name)

fun JSONObject.getStringNull(name: String) = optStringOrNull(name)
fun JSONObject.getIntNull(name: String) = optIntOrNull(name)
fun JSONObject.getLongNull(name: String) = optLongOrNull(name)
fun JSONObject.getDoubleNull(name: String) = optDoubleOrNull(name)
fun JSONObject.getBooleanNull(name: String) = optBooleanOrNull(name)
fun JSONObject.getStringList(name: String) = optStringList(name)
fun JSONObject.getIntList(name: String) = optIntList(name)
fun JSONObject.getLongList(name: String) = optLongList(name)

fun JSONObject.getJsonString(name: String) = optStringOrNull(name)
fun JSONObject.getJsonInt(name: String) = optIntOrNull(name)
fun JSONObject.getJsonLong(name: String) = optLongOrNull(name)
fun JSONObject.getJsonDouble(name: String) = optDoubleOrNull(name)
fun JSONObject.getJsonBoolean(name: String) = optBooleanOrNull(name)
fun JSONObject.getJsonStringList(name: String) = optStringList(name)
fun JSONObject.getJsonIntList(name: String) = optIntList(name)
fun JSONObject.getJsonLongList(name: String) = optLongList(name)

/** The properties of a model class. */
fun <T : Any> KClass<T>.getParameterList(): Collection<KProperty1<T, *>> = memberProperties
fun <T : Any> KClass<T>.declaredProperties() = getParameterList()
fun <T : Any> KClass<T>.getProperties() = getParameterList()
fun <T : Any> getParameters(type: KClass<T>) = type.getParameterList()

/** The primary constructor of a model class. */
fun <T : Any> KClass<T>.getRequiredCallableFunction(): KFunction<T>? = primaryConstructor
fun <T : Any> KClass<T>.constructorFunction() = getRequiredCallableFunction()
fun <T : Any> getCallable(type: KClass<T>) = type.getRequiredCallableFunction()

/** The backing field of a property, which carries its [JsonField]. */
fun KProperty<*>.getAccessibleObject(): Field? = javaField
fun KProperty<*>.fieldAccessor() = getAccessibleObject()
@JvmName("accessibleObjectOf")
fun getAccessibleObject(property: KProperty<*>) = property.getAccessibleObject()

/** The getter of a property, whose generic return type gives a list's element class. */
fun KProperty<*>.getGetterMethod(): Method? = javaGetter
fun KProperty<*>.getterMethod() = getGetterMethod()
fun KProperty<*>.getMethod() = getGetterMethod()
@JvmName("getterOf")
fun getMethod(property: KProperty<*>) = property.getGetterMethod()

/** True for a List property. */
fun KProperty<*>.isListType(): Boolean = returnType.classifier == List::class
fun KProperty<*>.isCollectionType() = isListType()
fun KProperty<*>.isCollection() = isListType()

/** A list's element type. */
fun ParameterizedType.resolve(): Type = actualTypeArguments.first()
fun ParameterizedType.resolveArgument() = resolve()

/** Exact type tests of a property's type: the class's type, or its nullable type. */
fun KType.isTypeEqual(type: Class<*>): Boolean = this == type.kotlin.createType()
fun KType.isUnwrappedTypeEqual(type: Class<*>): Boolean = this == type.kotlin.createType(nullable = true)

/** Reads the nested model of [property] from [json]. */
fun parseJsonValue(property: KProperty<*>, json: String): Any = JsonObjectFactory.fromProperty(property, json)
fun String.parseJsonValue(property: KProperty<*>) = parseJsonValue(property, this)
fun KProperty<*>.valueFromJson(json: String) = parseJsonValue(this, json)

/** Reads one list element of class [type] from [json]. */
fun parseJsonElement(type: Class<*>, json: String): Any = JsonObjectFactory.fromJson(json, type.kotlin)

/** Adds the element read from [json] to [list]; gives the next index. */
fun Class<*>.addParsedItem(json: String, list: MutableList<in Any>, index: Int): Int {
    list.add(parseJsonElement(this, json))
    return index + 1
}

fun appendParsedElement(type: Class<*>, json: String, list: MutableList<in Any>, index: Int) = type.addParsedItem(json, list, index)

/** Puts the element read from [json] at [index] of the list. */
fun MutableList<in Any>.setElement(type: Class<*>, json: String, index: Int) = add(index, parseJsonElement(type, json))
