/*
 * Turns the status callbacks of an application-details request into log entries and into calls on
 * the held IResponseCallback and CommandCompleteListener. Errors and the two progress notices go
 * straight to inherited delivery helpers. A success payload is first checked for an
 * applicationSummary or applicationMetadata key under its data object. The matching model class is
 * then built by reflection from the JSON that Data.fromJson yields, wrapped in an
 * AppDetailsResponse with the partner metadata, and passed to finishWithResponse.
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
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.ApplicationMetaData
import com.welsavel.ignite.cl.aidl.client.models.ApplicationSummaryData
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

/**
 * The logger and the callback may be null. Every log call is guarded with ?., while the callback
 * is passed on unchanged, and enforceTimeout is only forwarded to TaskInstallerBase.
 */
class AppDetailsHandler(
    private val logger: IgniteLogger?,
    private val completeListener: CommandCompleteListener,
    private val callback: IResponseCallback<Any?, Any?, Any?>?,
    enforceTimeout: Boolean
) : TaskInstallerBase(enforceTimeout) {
    /**
     * Error path: after logging, both the listener and the callback are handed to deliverError, as
     * in the success path.
     */
    override fun onError(info: String?) {
        logger?.report("Get application details failed with data: ", info)
        deliverError(info, completeListener, callback)
    }

    /**
     * The start notice reaches only the callback, through deliverTaskInfoDeferred rather than the
     * deliverTaskInfo used by onVerbose.
     */
    override fun onInfo(info: String?) {
        logger?.report("Get application details start ", info)
        deliverTaskInfoDeferred(info, callback)
    }

    /**
     * Success path. A null payload returns before any parsing, so this call notifies neither the
     * callback nor the listener. Nothing here catches JSONException, so any parse failure below,
     * including a missing data object, propagates out of this method.
     */
    override fun onDebug(info: String?) {
        logger?.report("Get application details success ", info)
        if (info == null) return
        // The raw info is parsed here only to see which keys exist under data, and getJSONObject
        // throws if data is absent or is not an object. The field values themselves are read from
        // data.jsonData.
        val root = JSONObject(info).getJSONObject("data")
        val hasSummary = root.has("applicationSummary")
        val hasMetadata = root.has("applicationMetadata")
        val data = Data.fromJson(info)
        val response: Response =
            when {
                // Summary is tested first, so a payload holding both keys takes only this branch.
                hasSummary -> {
                    val jsonObject = JSONObject(data.jsonData)
                    val parameters = ApplicationSummaryData::class.memberProperties
                    // Constructor arguments are read from the JSON by property name or by the JsonField annotation
                    val args =
                        ApplicationSummaryData::class.primaryConstructor
                            ?.parameters?.map { param ->
                                val property =
                                    parameters.firstOrNull { it.name == param.name }
                                // A constructor parameter that has no same-named member property
                                // is passed null.
                                if (property == null) {
                                    null
                                } else {
                                    // The JSON key comes from a JsonField annotation on the
                                    // backing Java field. Properties without a backing field or
                                    // without the annotation use the Kotlin property name. For
                                    // example, a property appName annotated with the value
                                    // app_name is read from the key app_name.
                                    val annotation: JsonField? = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                                    val name: String = annotation?.value ?: property.name
                                    val returnType = property.returnType
                                    // Branches compare whole KTypes, so nullability matters: a
                                    // String property uses the strict getString, which throws
                                    // JSONException for a missing key, while a String? property
                                    // goes to getStringNull. The first matching branch wins.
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
                                        // Lists are tried only after every scalar type. The
                                        // element type comes from the Java getter's generic
                                        // signature, so a getter whose return type is not
                                        // parameterized gives a null argument.
                                        property.isListType() -> {
                                            val genericReturnType = property.javaGetter?.genericReturnType
                                            if (genericReturnType is ParameterizedType) {
                                                // The resolved type argument is cast to Class, and a
                                                // result that is not a Class object throws
                                                // ClassCastException here.
                                                val elementClass = TypeArgumentResolver.resolve(genericReturnType) as Class<*>
                                                // isAssignableFrom asks whether the element class is
                                                // String, Integer or Long, or a supertype of one,
                                                // tested in that order. Int::class.javaObjectType is
                                                // java.lang.Integer because list elements are boxed.
                                                when {
                                                    elementClass.isAssignableFrom(String::class.java) -> jsonObject.getStringList(name)
                                                    elementClass.isAssignableFrom(Int::class.javaObjectType) -> jsonObject.getIntList(name)
                                                    elementClass.isAssignableFrom(Long::class.javaObjectType) -> jsonObject.getLongList(name)
                                                    else -> {
                                                        val list = ArrayList<Any?>()
                                                        // optJSONArray yields null when the key is absent or
                                                        // is not an array, and the argument is then null
                                                        // rather than an empty list. Each element must be a
                                                        // JSON object, since getJSONObject throws otherwise.
                                                        // It is re-serialized and decoded into elementClass
                                                        // by parseJsonElement, so a three-object array gives
                                                        // a three-item ArrayList in the same order.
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
                                                // Any other type is treated as a nested object. A
                                                // missing key or JSON null gives null above;
                                                // otherwise the value must be a JSON object, which
                                                // is re-serialized and handed to parseJsonValue
                                                // together with the property.
                                                parseJsonValue(property, jsonObject.getJSONObject(name).toString())
                                            }
                                    }
                                }
                            }?.toTypedArray()
                    // call needs one value per parameter in declaration order, which the map above
                    // supplies. If the class has no primary constructor, args is null too and the
                    // elvis throws JSONException.
                    val applicationSummary =
                        ApplicationSummaryData::class.primaryConstructor
                            ?.call(*(args ?: emptyArray()))
                            ?: throw JSONException("Unable to parse json")
                    // Only the applicationSummary property of the parsed object fills the second
                    // argument, and the other two stay null.
                    AppDetailsResponse(null, applicationSummary.applicationSummary, null).apply {
                        partnerMetaData = data.partnerMetadata
                    }
                }

                // Builds ApplicationMetaData with its own copy of the summary branch's name,
                // annotation and type mapping, so a change to one copy does not reach the other.
                hasMetadata -> {
                    val jsonObject = JSONObject(data.jsonData)
                    val parameters = ApplicationMetaData::class.memberProperties
                    val args =
                        ApplicationMetaData::class.primaryConstructor
                            ?.parameters?.map { param ->
                                val property =
                                    parameters.firstOrNull { it.name == param.name }
                                if (property == null) {
                                    null
                                } else {
                                    val annotation: JsonField? = property.javaField?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                                    val name: String = annotation?.value ?: property.name
                                    val returnType = property.returnType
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
                                                parseJsonValue(property, jsonObject.getJSONObject(name).toString())
                                            }
                                    }
                                }
                            }?.toTypedArray()
                    val applicationMetaData =
                        ApplicationMetaData::class.primaryConstructor
                            ?.call(*(args ?: emptyArray()))
                            ?: throw JSONException("Unable to parse json")
                    // Unlike the summary branch, the whole constructed object goes into the third
                    // argument.
                    AppDetailsResponse(null, null, applicationMetaData).apply {
                        partnerMetaData = data.partnerMetadata
                    }
                }

                else -> {
                    // With neither key present, a success still completes the request with a
                    // response that carries only partner metadata.
                    AppDetailsResponse(null, null, null).apply {
                        partnerMetaData = data.partnerMetadata
                    }
                }
            }
        // This call is reached only when nothing above threw. It receives both the callback and
        // the listener.
        finishWithResponse(
            response,
            callback,
            completeListener
        )
    }

    /**
     * Logs a fixed level-2 message without the payload, then forwards info to deliverTaskInfo. The
     * listener is not involved.
     */
    override fun onVerbose(info: String?) {
        logger?.log("Get applications details scheduled", 2)
        deliverTaskInfo(info, callback)
    }
}
