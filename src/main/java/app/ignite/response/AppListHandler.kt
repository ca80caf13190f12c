/*
 * Turns the status callbacks of an application-list request into log entries and calls on the held
 * callback and listener. On success, the payload goes through Data.fromJson and its jsonData is
 * mapped by reflection onto the primary constructor of ApplicationListData. The applications
 * property of the result is wrapped in an AppListResponse with the partner metadata and passed to
 * finishWithResponse. Error, start and scheduled notices skip parsing and go straight to inherited
 * delivery helpers.
 */
package app.ignite.response

import app.core.CommandCompleteListener
import app.core.TypeArgumentResolver
import app.json.JsonField
import app.json.getBooleanNull
import app.json.getDoubleNull
import app.json.getIntList
import app.json.getIntNull
import app.json.getLongList
import app.json.getLongNull
import app.json.getStringList
import app.json.getStringNull
import app.json.isListType
import app.json.parseJsonElement
import app.json.parseJsonValue

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationListData
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.google.firebase.crashlytics.internal.common.IgniteLogger

import java.lang.reflect.ParameterizedType

import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.typeOf

import org.json.JSONException
import org.json.JSONObject

class AppListHandler(
    private val logger: IgniteLogger?,
    private val completeListener: CommandCompleteListener,
    private val callback: IResponseCallback<Any?, Any?, Any?>?,
    enforceTimeout: Boolean
) : TaskInstallerBase(enforceTimeout) {
    /**
     * Unlike the other callbacks, the error is written through log at level 3 with the text
     * inlined, not through report. Delivery then reaches both the listener and the callback.
     */
    override fun onError(info: String?) {
        logger?.log("Get Applications failed for with error: $info", 3)
        deliverError(info, completeListener, callback)
    }

    /**
     * The start notice reaches only the callback, through the deferred delivery helper.
     */
    override fun onInfo(info: String?) {
        logger?.report("Get applications start ", info)
        deliverTaskInfoDeferred(info, callback)
    }

    /**
     * A null payload returns without delivering anything. There is no key check like the one in
     * the details handler, because the list model is always the target. A JSONException from a
     * strict getter or from a missing primary constructor escapes this method uncaught.
     */
    override fun onDebug(info: String?) {
        logger?.report("Get applications success ", info)
        if (info == null) return
        val data = Data.fromJson(info)
        val jsonObject = JSONObject(data.jsonData)
        val parameters = ApplicationListData::class.memberProperties
        // Constructor arguments are read from the JSON by property name or by the JsonField annotation
        val args =
            ApplicationListData::class.primaryConstructor
                ?.parameters?.map { param ->
                    val property =
                        parameters.firstOrNull { it.name == param.name }
                    // Constructor parameters with no same-named member property are passed null.
                    if (property == null) {
                        null
                    } else {
                        val annotation: JsonField? = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                        val name: String = annotation?.value ?: property.name
                        val returnType = property.returnType
                        // This is the same KType-based mapping as in the details handler. Non-null
                        // types use strict getters that throw on a missing key and nullable ones
                        // use the *Null helpers, with lists and then nested objects tried after
                        // that.
                        when {
                            returnType == typeOf<Boolean>() -> jsonObject.getBoolean(name)
                            returnType == typeOf<Int>() -> jsonObject.getInt(name)
                            returnType == typeOf<String>() -> jsonObject.getString(name)
                            returnType == typeOf<Double>() -> jsonObject.getDouble(name)
                            returnType == typeOf<Long>() -> jsonObject.getLong(name)
                            returnType == typeOf<String?>() -> jsonObject.getStringNull(name)
                            returnType == typeOf<Int?>() -> jsonObject.getIntNull(name)
                            returnType == typeOf<Double?>() -> jsonObject.getDoubleNull(name)
                            returnType == typeOf<Long?>() -> jsonObject.getLongNull(name)
                            returnType == typeOf<Boolean?>() -> jsonObject.getBooleanNull(name)
                            property.isListType() -> {
                                val genericReturnType = property.javaGetter?.genericReturnType
                                if (genericReturnType is ParameterizedType) {
                                    val elementClass = TypeArgumentResolver.resolve(genericReturnType) as Class<*>
                                    when {
                                        elementClass.isAssignableFrom(String::class.java) -> jsonObject.getStringList(name)
                                        elementClass.isAssignableFrom(Int::class.javaObjectType) -> jsonObject.getIntList(name)
                                        elementClass.isAssignableFrom(Long::class.javaObjectType) -> jsonObject.getLongList(name)
                                        else -> {
                                            val list = ArrayList<Any?>()
                                            // A missing or non-array key gives null, not an empty
                                            // list. Every element must be a JSON object and is
                                            // decoded into the resolved element class by
                                            // parseJsonElement.
                                            val array = jsonObject.optJSONArray(name)
                                            if (array == null) {
                                                null
                                            } else {
                                                for (i in 0 until array.length()) {
                                                    list.add(parseJsonElement(elementClass, array.getJSONObject(i).toString()))
                                                }
                                                list
                                            }
                                        }
                                    }
                                } else {
                                    null
                                }
                            }
                            else ->
                                if (jsonObject.isNull(name)) {
                                    null
                                } else {
                                    // Other types must hold a JSON object unless the key is
                                    // missing or null, in which case the argument is null.
                                    parseJsonValue(property, jsonObject.getJSONObject(name).toString())
                                }
                        }
                    }
                }?.toTypedArray()
        val all =
            ApplicationListData::class.primaryConstructor
                ?.call(*(args ?: emptyArray()))
                ?: throw JSONException("Unable to parse json")

        // Only the applications property of the parsed data reaches the response; no other field
        // of it is used.
        val response: Response =
            AppListResponse(all.applications).apply {
                partnerMetaData = data.partnerMetadata
            }
        finishWithResponse(
            response,
            callback,
            completeListener
        )
    }

    /**
     * Logs a fixed level-2 message without the payload and forwards info to deliverTaskInfo,
     * leaving the listener untouched.
     */
    override fun onVerbose(info: String?) {
        logger?.log("Get applications scheduled", 2)
        deliverTaskInfo(info, callback)
    }
}
