/*
 * Forwards to kotlin-reflect for the reply models: their member properties, their primary
 * constructor, and conversion between KClass and Class. The read, write and parameter-list names
 * all return the same property collection.
 */
package app.restore

import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor

/**
 * The properties and primary constructor of the models the reply handlers read and write.
 */
object KotlinReflectHelper {
    /**
     * memberProperties includes inherited properties but leaves out extensions.
     */
    fun <T : Any> memberPropertiesOf(type: KClass<T>): Collection<KProperty1<T, *>> = type.memberProperties

    fun <T : Any> propertiesForRead(type: KClass<T>) = memberPropertiesOf(type)

    fun <T : Any> propertiesForWrite(type: KClass<T>) = memberPropertiesOf(type)

    fun <T : Any> getParameterList(type: KClass<T>) = memberPropertiesOf(type)

    /**
     * Gives null for a class with no primary constructor, such as an interface.
     */
    fun <T : Any> primaryConstructorOf(type: KClass<T>): KFunction<T>? = type.primaryConstructor

    fun <T : Any> findCallable(type: KClass<T>) = primaryConstructorOf(type)

    fun kotlinClassOf(type: Class<*>): KClass<*> = type.kotlin

    fun javaClassOf(type: KClass<*>): Class<*> = type.java
}
