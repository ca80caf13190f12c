/*
 * Turns status callbacks for an inventory request into log reports and client deliveries. Each
 * callback is reported through CommonHelpers.report when a logger exists, then handed to delivery
 * helpers from TaskInstallerBase. On success the payload is unwrapped from Data and its jsonData
 * is parsed into a JSONObject. The parameters of the callable found for ApplicationPackageListData
 * are then filled by pairing each one with a declared property, reading the JSON key from its
 * JsonField annotation or its name, and choosing a reader by the property's type. The package
 * names of the built object become an AppsPackagesResponse that is passed to finishWithResponse.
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
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.ApplicationPackageListData
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import java.lang.reflect.ParameterizedType
import kotlin.reflect.typeOf
import org.json.JSONException
import org.json.JSONObject

/**
 * The logger may be null, and then no report is made. handledErrorsEnabled is only forwarded to
 * the base class.
 */
class InventoryResponseHandler(
    private val logger: IgniteLogger?,
    private val listener: CommandCompleteListener,
    private val callback: IResponseCallback<Any?, Any?, Any?>?,
    handledErrorsEnabled: Boolean
) : TaskInstallerBase(handledErrorsEnabled) {

    override fun onError(s: String?) {
        logger?.let { CommonHelpers.report("Get inventory error ", s, it) }
        // Error text goes to both the listener and the callback, while the progress messages below
        // reach only the callback.
        deliverError(s, listener, callback)
    }

    override fun onInfo(s: String?) {
        logger?.let { CommonHelpers.report("Get inventory started ", s, it) }
        // The started message uses the deferred delivery; the scheduled message in onVerbose uses
        // deliverTaskInfo instead.
        deliverTaskInfoDeferred(s, callback)
    }

    override fun onDebug(s: String?) {
        logger?.let { CommonHelpers.report("Get inventory succeeded ", s, it) }
        // A null payload is still logged above, but it produces no response and no exception.
        if (s == null) return

        // Data supplies the task id and partner metadata for the response, and only its jsonData
        // string is parsed for packages.
        val data = Data.fromJson(s)
        val json = JSONObject(data.jsonData)

        val paramList = ApplicationPackageListData::class
            .getParameterList()

        val callableFunction = ApplicationPackageListData::class
            .getRequiredCallableFunction()

        val functionParameters =
            callableFunction?.parameters?.map { param ->
                val matchedParam = paramList.find { it.name == param.name }

                matchedParam?.let {
                    // The first JsonField annotation's value wins over the property name, so an
                    // annotated property is read from the annotation's key.
                    val name = it.getAccessibleObject()?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
                        ?: it.name
                    // Non-null types use JSONObject's throwing getters, so a missing key raises
                    // JSONException; nullable types go through the app.json helpers instead.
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
                            // The list element type comes from the getter's generic return type,
                            // and a type that is not parameterized yields null.
                            val genericReturnType = it.getGetterMethod()?.genericReturnType
                            if (genericReturnType is ParameterizedType) {
                                val elementClass = TypeArgumentResolver.resolve(genericReturnType) as Class<*>
                                // isAssignableFrom tests whether the element class accepts a
                                // String, so an element class of Object would also take this
                                // branch.
                                if (elementClass.isAssignableFrom(String::class.java)) {
                                    json.getStringListValue(name)
                                } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                                    json.getIntListValue(name)
                                } else if (elementClass.isAssignableFrom(Long::class.javaObjectType)) {
                                    json.getLongListValue(name)
                                } else {
                                    // Other element types are parsed one JSON object at a time,
                                    // and a missing or non-array key gives null rather than an
                                    // empty list.
                                    val objectList = ArrayList<Any?>()
                                    val jsonArray = json.optJSONArray(name)
                                    if (jsonArray != null) {
                                        val length = jsonArray.length()
                                        var i = 0
                                        // parses the element into the list and returns the next index
                                        while (i < length) {
                                            // The loop advances only through the index this call
                                            // returns, and it stops once that index reaches
                                            // length.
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
                            // Any other type is read as a nested object from its JSON text; a key
                            // that is absent or explicitly null yields null.
                            CommonHelpers.parseObject(it, json.getJSONObject(name).toString())
                        } else null
                    }
                }
            }?.toTypedArray()

        // The arguments are spread in parameter order. If no callable is found or the call returns
        // null, JSONException is thrown and nothing is delivered.
        ApplicationPackageListData::class.getRequiredCallableFunction()
            ?.call(*(functionParameters ?: emptyArray()))?.let {
            val list: MutableList<String> = arrayListOf()
            // Only package names are kept, in their original order, so packages named a and b give
            // the list [a, b].
            for (packageData in it.packages) {
                list.add(packageData.packageName)
            }
            // A missing task id is sent as an empty string.
            finishWithResponse(
                AppsPackagesResponse(list, data.taskId ?: "", data.partnerMetadata),
                callback,
                listener
            )
        } ?: throw JSONException("Unable to parse json")
    }

    override fun onVerbose(s: String?) {
        logger?.let { CommonHelpers.report("Get inventory scheduled ", s, it) }
        deliverTaskInfo(s, callback)
    }
}
