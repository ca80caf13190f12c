/*
 * Handles status callbacks for a property request. Each callback is first reported through
 * CommonHelpers.report when a logger is present. Errors then go to both the listener and the
 * callback, and start and schedule notices go to the callback. A success payload's jsonData is
 * mapped by reflection onto the parameters of the callable found for PropertyDetails, with each
 * value read under its JsonField key or property name. The result is classified as DTID or UNKNOWN
 * by its propertyName. DTID results are also saved through IgniteServiceSdk before
 * finishWithResponse completes the command.
 */
package app.ignite.response

import app.json.JsonField
import callbacks.CallbackHelper
import app.core.CommandCompleteListener
import app.core.TypeArgumentResolver
import app.json.getAccessibleObject
import app.json.getBooleanValue
import app.json.getDoubleValue
import app.json.getGetterMethod
import app.json.getIntListValue
import app.json.getIntValue
import app.json.getLongListValue
import app.json.getLongValue
import app.json.getStringListValue
import app.json.getStringValue
import app.reflection.ArrayElementSetter
import app.json.getParameterList
import app.json.getRequiredCallableFunction
import app.util.CommonHelpers
import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.PropertiesResponse
import com.welsavel.ignite.cl.aidl.client.models.PropertyDetails
import com.welsavel.ignite.cl.aidl.client.models.PropertyType
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import java.lang.reflect.ParameterizedType
import kotlin.reflect.typeOf
import org.json.JSONException
import org.json.JSONObject

/**
 * The listener and callback are both needed for completion, and logging is skipped entirely when
 * logger is null.
 */
class PropertiesResponseHandler(
    private val logger: IgniteLogger?,
    private val listener: CommandCompleteListener,
    private val callback: IResponseCallback<Any?, Any?, Any?>?,
    handledErrorsEnabled: Boolean
) : TaskInstallerBase(handledErrorsEnabled) {

    override fun onError(s: String?) {
        logger?.let { CommonHelpers.report("Get properties error ", s, it) }
        // Errors are the only callbacks here that notify the listener without a response object.
        deliverError(s, listener, callback)
    }

    override fun onInfo(s: String?) {
        logger?.let { CommonHelpers.report("Get Properties started ", s, it) }
        // Start notices take the deferred delivery path, while scheduled notices in onVerbose take
        // the immediate one.
        deliverTaskInfoDeferred(s, callback)
    }

    override fun onDebug(s: String?) {
        logger?.let { CommonHelpers.report("Get Properties succeeded ", s, it) }
        // A null success payload ends the call silently after logging.
        if (s == null) return

        val data = Data.fromJson(s)
        // Only data.jsonData is parsed, while taskId and partnerMetadata are carried into the
        // response unchanged.
        val json = JSONObject(data.jsonData)

        val paramList = PropertyDetails::class
            .getParameterList()

        val callableFunction = PropertyDetails::class
            .getRequiredCallableFunction()

        val functionParameters =
            callableFunction?.parameters?.map { param ->
                val matchedParam = paramList.find { it.name == param.name }

                matchedParam?.let {
                    // The key is taken from the JsonField annotation when one is present,
                    // otherwise from the property name.
                    val name = it.getAccessibleObject()?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
                        ?: it.name
                    // Each branch is chosen by an exact declared type. For example, a String?
                    // property reads through getStringValue, while a String property reads through
                    // getString, which throws when the key is missing.
                    when (it.returnType) {
                        typeOf<Boolean>() -> json.getBoolean(name)
                        typeOf<Int>() -> json.getInt(name)
                        typeOf<String>() -> json.getString(name)
                        typeOf<Double>() -> json.getDouble(name)
                        typeOf<Long>() -> json.getLong(name)
                        typeOf<String?>() -> json.getStringValue(name)
                        typeOf<Int?>() -> json.getIntValue(name)
                        typeOf<Double?>() -> json.getDoubleValue(name)
                        typeOf<Long?>() -> json.getLongValue(name)
                        typeOf<Boolean?>() -> json.getBooleanValue(name)

                        else -> if (CallbackHelper.isListType(it)) {
                            // The element class for a list is resolved from the getter's
                            // parameterized return type, and without such a type the value is
                            // null.
                            val genericReturnType = it.getGetterMethod()?.genericReturnType
                            if (genericReturnType is ParameterizedType) {
                                val elementClass = TypeArgumentResolver.resolve(genericReturnType) as Class<*>
                                if (elementClass.isAssignableFrom(String::class.java)) {
                                    json.getStringListValue(name)
                                } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                                    json.getIntListValue(name)
                                } else if (elementClass.isAssignableFrom(Long::class.javaObjectType)) {
                                    json.getLongListValue(name)
                                } else {
                                    // Lists of objects are built element by element from each
                                    // array entry's JSON text, and a missing array yields null.
                                    val objectList = ArrayList<Any?>()
                                    val jsonArray = json.optJSONArray(name)
                                    if (jsonArray != null) {
                                        val length = jsonArray.length()
                                        var i = 0
                                        // parses the element into the list and returns the next index
                                        while (i < length) {
                                            // Element parsing and index advance both happen in
                                            // this call, so the loop depends on the index it
                                            // returns to terminate.
                                            i = ArrayElementSetter.addParsedElement(
                                                elementClass,
                                                jsonArray.getJSONObject(i).toString(),
                                                objectList,
                                                i
                                            )
                                        }
                                        objectList
                                    } else null
                                }
                            } else null
                        } else if (!json.isNull(name)) {
                            // Nested objects are parsed from their JSON text, while a missing or
                            // null key gives null.
                            CommonHelpers.parseObject(it, json.getJSONObject(name).toString())
                        } else null
                    }
                }
            }?.toTypedArray()

        // Throws JSONException when no callable exists or the call returns null, so no response is
        // delivered for an unparseable payload.
        PropertyDetails::class.getRequiredCallableFunction()
            ?.call(*(functionParameters ?: emptyArray()))?.let {
            // Only an exact match with PropertyType.DTID.type counts as DTID, and every other
            // property name becomes UNKNOWN.
            val type = if (it.propertyName == PropertyType.DTID.type) PropertyType.DTID else PropertyType.UNKNOWN
            val response = PropertiesResponse(
                it,
                type,
                data.taskId ?: "",
                data.partnerMetadata
            )
            // Saving happens before finishWithResponse, so the stored DTID is written before the
            // callback and listener are notified.
            if (response.type == PropertyType.DTID) {
                IgniteServiceSdk.savePropertyToPreference(response)
            }
            finishWithResponse(response, callback, listener)
        } ?: throw JSONException("Unable to parse json")
    }

    override fun onVerbose(s: String?) {
        logger?.let { CommonHelpers.report("Get Properties scheduled ", s, it) }
        // Scheduled notices reach only the callback, through the immediate info delivery.
        deliverTaskInfo(s, callback)
    }
}
