/*
 * Turns installer callback messages into results for a response callback. Each message is a JSON
 * envelope read by Data.fromJson. Its jsonData payload is mapped by reflection onto the
 * constructor that constructorFunction returns: AIDLInstallationError for failures and Application
 * for successful launches. Failures go to handleError, while successes become a
 * PerformActionResponse passed to finishWithResponse together with the command-complete listener.
 * Info and verbose messages are forwarded unchanged to the task-info delivery helpers, and since
 * both reflective builders repeat the same type-by-type mapping, a change to one usually belongs
 * in the other.
 */
package app.ignite.response

import callbacks.CallbackHelper
import app.core.CommandCompleteListener
import app.core.TypeArgumentResolver
import app.dispatch2.CaseDispatchLambda
import app.dispatch2.CommandCompleteRunnable
import app.json.JsonField
import app.json.addParsedItem
import app.json.valueFromJson
import app.json.constructorFunction
import app.json.declaredProperties
import app.json.fieldAccessor
import app.json.getterMethod
import app.json.optBooleanOrNull
import app.json.optDoubleOrNull
import app.json.optIntList
import app.json.optIntOrNull
import app.json.optLongList
import app.json.optLongOrNull
import app.json.optStringList
import app.json.optStringOrNull
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import org.json.JSONException
import org.json.JSONObject
import kotlin.reflect.KClass
import kotlin.reflect.full.createType

/**
 * The base class is built with fullDelivery set to true. logger and responseCallback may be null:
 * every log call is skipped when logger is null, and a null responseCallback is passed on as is.
 */
class ActionResponseHandler(
    val logger: IgniteLogger?,
    val commandCompleteListener: CommandCompleteListener,
    val responseCallback: IResponseCallback<Any?, Any?, Any?>?
) : TaskInstallerBase(true) {

    /**
     * Builds an AIDLInstallationError from the failure message, stamps it with the task id from
     * the envelope and hands it to handleError. A missing required key or malformed JSON throws
     * from inside the mapping, before handleError is reached.
     */
    override fun onError(message: String?) {
        logger?.log("Installation failed for with error: $message", 3)
        // A null message is only logged, and no error is built or delivered for it.
        message ?: return
        val data = Data.fromJson(message)
        val jsonData = data.jsonData
        // jsonData is a second JSON document inside the envelope and is parsed on its own.
        val jSONObject = JSONObject(jsonData)
        val kClass = AIDLInstallationError::class
        // Properties are matched to constructor parameters by name, and a parameter with no
        // property of that name becomes null in the argument array.
        val params = kClass.declaredProperties()
        val constructor = kClass.constructorFunction()
        var processedParams: Array<Any?>? = null
        if (constructor != null) {
            // Each constructor parameter is read from the JSON field of the property with the same name
            processedParams = constructor.parameters.map { param ->
                params.find { it.name == param.name }?.let {
                    // The backing field is checked for a JsonField annotation, whose value
                    // replaces the JSON key. For example, a property named code annotated
                    // JsonField("error_code") is read from "error_code", while without the
                    // annotation it is read from "code".
                    val jsonFieldSerialize = it.fieldAccessor()
                    val jsonFieldSerializeAnnotation = jsonFieldSerialize?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                    val paramName = jsonFieldSerializeAnnotation?.value ?: it.name
                    val returnType = it.returnType
                    // Branches compare the exact Kotlin type, nullability included. A non-null Int
                    // uses getInt, which throws JSONException when the key is missing or not
                    // numeric, while Int? uses optIntOrNull. Types that match no scalar case fall
                    // to the list check, and anything else is treated as a nested object: a JSON
                    // null gives null, and otherwise the nested object's text is decoded by
                    // valueFromJson.
                    when {
                        returnType == Boolean::class.createType() -> jSONObject.getBoolean(paramName)
                        returnType == Int::class.createType() -> jSONObject.getInt(paramName)
                        returnType == String::class.createType() -> jSONObject.getString(paramName)
                        returnType == Double::class.createType() -> jSONObject.getDouble(paramName)
                        returnType == Long::class.createType() -> jSONObject.getLong(paramName)
                        returnType == String::class.createType(nullable = true) -> jSONObject.optStringOrNull(paramName)
                        returnType == Int::class.createType(nullable = true) -> jSONObject.optIntOrNull(paramName)
                        returnType == Double::class.createType(nullable = true) -> jSONObject.optDoubleOrNull(paramName)
                        returnType == Long::class.createType(nullable = true) -> jSONObject.optLongOrNull(paramName)
                        returnType == Boolean::class.createType(nullable = true) -> jSONObject.optBooleanOrNull(paramName)
                        // For list properties, the element class comes from the first type
                        // argument of the getter's generic return type. If the getter is missing
                        // or its type is not parameterized, the argument is null.
                        CallbackHelper.isListProperty(it) -> {
                            val field = it.getterMethod()
                            val type = field?.genericReturnType
                            if (type is java.lang.reflect.ParameterizedType) {
                                // The type argument must be a plain class, such as String in
                                // List<String>; anything else fails this cast with
                                // ClassCastException.
                                val arrayType = TypeArgumentResolver.firstTypeArgument(type) as Class<*>
                                // String elements, then int and long, get the
                                // dedicated list readers, and any other element class is parsed
                                // entry by entry below.
                                val listOfString: Boolean = arrayType.isAssignableFrom(String::class.java)
                                val listOfInt: Boolean =
                                    arrayType.isAssignableFrom(Int::class.javaObjectType)
                                val listOfLong: Boolean =
                                    arrayType.isAssignableFrom(Long::class.javaObjectType)
                                when {
                                    listOfString -> jSONObject.optStringList(paramName)
                                    listOfInt -> jSONObject.optIntList(paramName)
                                    listOfLong -> jSONObject.optLongList(paramName)
                                    else -> {
                                        // Entries are read as JSON objects, and getJSONObject
                                        // throws if an entry is not an object. A key that is
                                        // missing or not an array yields null rather than an empty
                                        // list.
                                        val arrList = arrayListOf<Any>()
                                        val array = jSONObject.optJSONArray(paramName)
                                        if (array != null) {
                                            val length = array.length()
                                            var index = 0
                                            while (index < length) {
                                                val resp = array.getJSONObject(index).toString()
                                                // The loop index is replaced by the value
                                                // addParsedItem returns, so that helper decides how
                                                // far the walk advances. The loop ends once the
                                                // returned index reaches length.
                                                index = arrayType.addParsedItem(resp, arrList, index)
                                            }
                                            arrList
                                        } else null
                                    }
                                }
                            } else null
                        }
                        else -> if (jSONObject.isNull(paramName)) null else it.valueFromJson(
                            jSONObject.getJSONObject(paramName).toString()
                        )
                    }
                }
            }?.toTypedArray()
        }
        // If no constructor exists, processedParams stayed null and the call is skipped. response
        // is then null and the JSONException below is thrown.
        val kClass2 = AIDLInstallationError::class
        val function = kClass2.constructorFunction()
        // Arguments are passed by position in the constructor's parameter order, which is the
        // order the mapping above built them in.
        val response: Error? = function?.call(*(processedParams ?: emptyArray())) as Error?
        if (response != null) {
            (response as AIDLInstallationError).taskId = data.taskId
            // The task id from the envelope, not from jsonData, is written onto the error before
            // it goes to handleError, along with the lambda and runnable built from this handler.
            handleError(
                response,
                CaseDispatchLambda(response, this, 7),
                CommandCompleteRunnable(this, 6)
            )
        } else {
            // Reached when no constructor was found or the call produced null.
            throw JSONException("Unable to parse json")
        }
    }

    /**
     * Only logs the raw message and forwards it; parsing and delivery happen in
     * deliverTaskInfoDeferred.
     */
    override fun onInfo(message: String?) {
        logger?.log("Installation started for $message", 3)
        deliverTaskInfoDeferred(
            message,
            responseCallback
        )
    }

    /**
     * Builds an Application with the same reflective mapping as onInstallationFailed, then
     * completes the command with a PerformActionResponse. A null message is logged and otherwise
     * ignored.
     */
    override fun onDebug(message: String?) {
        logger?.log("Launch successful for $message", 3)
        message?.let {
            val data = Data.fromJson(it)
            val jsonData = data.jsonData
            val jSONObject = JSONObject(jsonData)
            // The failure path's rules apply here too: required scalar keys must be present,
            // nullable ones may be absent, and lists and nested objects follow the element-type
            // checks.
            val kClass: KClass<Application> = Application::class
            val params = kClass.declaredProperties()
            val constructor = kClass.constructorFunction()
            var processedParams: Array<Any?>? = null
            if (constructor != null) {
                // Each constructor parameter is read from the JSON field of the property with the same name
                processedParams = constructor.parameters.map { param ->
                    params.find { it.name == param.name }?.let {
                        val jsonFieldSerialize = it.fieldAccessor()
                        val jsonFieldSerializeAnnotation = jsonFieldSerialize?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                        val paramName = jsonFieldSerializeAnnotation?.value ?: it.name
                        val returnType = it.returnType
                        when {
                            returnType == Boolean::class.createType() -> jSONObject.getBoolean(paramName)
                            returnType == Int::class.createType() -> jSONObject.getInt(paramName)
                            returnType == String::class.createType() -> jSONObject.getString(paramName)
                            returnType == Double::class.createType() -> jSONObject.getDouble(paramName)
                            returnType == Long::class.createType() -> jSONObject.getLong(paramName)
                            returnType == String::class.createType(nullable = true) -> jSONObject.optStringOrNull(paramName)
                            returnType == Int::class.createType(nullable = true) -> jSONObject.optIntOrNull(paramName)
                            returnType == Double::class.createType(nullable = true) -> jSONObject.optDoubleOrNull(paramName)
                            returnType == Long::class.createType(nullable = true) -> jSONObject.optLongOrNull(paramName)
                            returnType == Boolean::class.createType(nullable = true) -> jSONObject.optBooleanOrNull(paramName)
                            CallbackHelper.isListProperty(it) -> {
                                val field = it.getterMethod()
                                val type = field?.genericReturnType
                                if (type is java.lang.reflect.ParameterizedType) {
                                    val arrayType = TypeArgumentResolver.firstTypeArgument(type) as Class<*>
                                    val listOfString: Boolean = arrayType.isAssignableFrom(String::class.java)
                                    val listOfInt: Boolean =
                                        arrayType.isAssignableFrom(Int::class.javaObjectType)
                                    val listOfLong: Boolean =
                                        arrayType.isAssignableFrom(Long::class.javaObjectType)
                                    when {
                                        listOfString -> jSONObject.optStringList(paramName)
                                        listOfInt -> jSONObject.optIntList(paramName)
                                        listOfLong -> jSONObject.optLongList(paramName)
                                        else -> {
                                            val arrList = arrayListOf<Any>()
                                            val array = jSONObject.optJSONArray(paramName)
                                            if (array != null) {
                                                val length = array.length()
                                                var index = 0
                                                while (index < length) {
                                                    val resp = array.getJSONObject(index).toString()
                                                    index = arrayType.addParsedItem(resp, arrList, index)
                                                }
                                                arrList
                                            } else null
                                        }
                                    }
                                } else null
                            }
                            else -> if (jSONObject.isNull(paramName)) null else it.valueFromJson(
                                jSONObject.getJSONObject(paramName).toString()
                            )
                        }
                    }
                }?.toTypedArray()
            }
            val kClass2 = Application::class
            val function = kClass2.constructorFunction()
            // If Application has no constructor, function is null, so response is null and the
            // JSONException below is thrown.
            val response = function?.call(*(processedParams ?: emptyArray()))
            if (response != null) {
                // The envelope's taskId must be non-null here, or the !! throws
                // NullPointerException. partnerMetadata also comes from the envelope and is passed
                // by position as the third argument.
                finishWithResponse(
                    PerformActionResponse(
                        taskID = data.taskId!!,
                        application = response as Application,
                        data.partnerMetadata
                    ),
                    responseCallback,
                    commandCompleteListener,
                )
            } else {
                // Thrown when no Application could be constructed, so this path delivers nothing
                // to responseCallback or commandCompleteListener.
                throw JSONException("Unable to parse json")
            }
        }
    }


    /**
     * Forwards the raw message without logging, and uses deliverTaskInfo where onInfo uses
     * deliverTaskInfoDeferred.
     */
    override fun onVerbose(message: String?) {
        deliverTaskInfo(
            message,
            responseCallback
        )
    }

}
