/*
 * Rebuilds Error and Session objects from JSON envelopes by reflection and routes them to
 * listeners. Each handler unwraps a Data envelope and parses its jsonData. It then fills each
 * parameter of the callable found for the target class from the JSON field of the same-named
 * property, converts the value by declared type, and calls the callable with the results in
 * parameter order. The stored auth callback is the only mutable state. handleError parses an Error
 * only if setConnectionAuthCallback has stored a callback beforehand.
 */
package app.ignite.response

import app.json.JsonField
import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import app.session.commands.CommandStatus
import app.core.CommandCompleteListener
import app.core.TypeArgumentResolver
import app.json.getAccessibleObject
import app.json.getBooleanValue
import app.json.getDoubleValue
import app.json.getIntList
import app.json.getIntValue
import app.json.getLongList
import app.json.getLongValue
import app.json.getMethod
import app.json.getStringList
import app.json.getStringValue
import callbacks.CallbackHelper
import org.json.JSONException
import org.json.JSONObject
import app.receiver.RawResponseCallback
import app.json.setElement
import app.restore.KotlinReflectHelper
import ignite.session.ConnectionAuthCallback
import app.util.CommonHelpers
import java.lang.reflect.ParameterizedType

/**
 * Both collaborators are optional; every call on them is null-safe, so a missing one just skips
 * that notification.
 */
class JsonResponseHandler(
    private val commandCompleteListener: CommandCompleteListener?,
    private val rawCallback: RawResponseCallback?
): BaseResponseHandler() {

    /**
     * While null, handleError skips Error parsing entirely and handleSession parses the session
     * but hands it to nobody.
     */
    private var connectionAuthCallback: ConnectionAuthCallback? = null

    /**
     * A null json does nothing. Otherwise any set auth callback gets the parsed Error first, then
     * the raw json and ERROR status follow unless parsing threw.
     */
    override fun handleError(json: String?) {
        if (json != null) {
            // return@authorisation leaves only this lambda, not handleError, so after
            // onAuthorisationFailed the raw callback and ERROR status below still fire; a parse
            // failure throws and skips them.
            connectionAuthCallback?.let authorisation@{ callback ->
                val data = Data.fromJson(json)
                val jsonObj = JSONObject(data.jsonData)
                val responseParams = KotlinReflectHelper.getParameterList(Error::class)
                // Entries of the parameter list carry name, returnType and the annotated accessor;
                // the callable's parameters fix the argument order used by the call below.
                val responseDelegate = KotlinReflectHelper.findCallable(Error::class)
                // Maps every constructor parameter to the JSON field of the property with the same name
                val params = responseDelegate?.parameters?.map { callParam ->
                    val param = responseParams.find { it.name == callParam.name }

                    // A callable parameter with no same-named entry maps to null, which is passed
                    // as-is to the call.
                    param?.let {
                        val method = param.getAccessibleObject()
                        val jsonFieldParam = method?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                        // A JsonField annotation on the accessor overrides the key: with
                        // JsonField("code") the value is read from "code", otherwise from the
                        // property name.
                        val jsonProperty = jsonFieldParam?.value ?: it.name

                        // Exact-type tests come first, so a type passing both kinds is read with
                        // the org.json getters, which throw JSONException when the key is missing
                        // or unconvertible.
                        when {
                            CommonHelpers.isTypeEqual(Boolean::class, param.returnType) -> jsonObj.getBoolean(jsonProperty)
                            CommonHelpers.isTypeEqual(Int::class, param.returnType) -> jsonObj.getInt(jsonProperty)
                            CommonHelpers.isTypeEqual(String::class, param.returnType) -> jsonObj.getString(jsonProperty)
                            CommonHelpers.isTypeEqual(Double::class, param.returnType) -> jsonObj.getDouble(jsonProperty)
                            CommonHelpers.isTypeEqual(Long::class, param.returnType) -> jsonObj.getLong(jsonProperty)
                            CommonHelpers.isUnwrappedTypeEqual(String::class, param.returnType) -> jsonObj.getStringValue(jsonProperty)
                            CommonHelpers.isUnwrappedTypeEqual(Int::class, param.returnType) -> jsonObj.getIntValue(jsonProperty)
                            CommonHelpers.isUnwrappedTypeEqual(Double::class, param.returnType) -> jsonObj.getDoubleValue(jsonProperty)
                            CommonHelpers.isUnwrappedTypeEqual(Long::class, param.returnType) -> jsonObj.getLongValue(jsonProperty)
                            CommonHelpers.isUnwrappedTypeEqual(Boolean::class, param.returnType) -> jsonObj.getBooleanValue(jsonProperty)
                            // The element type comes from the accessor's generic return type; a
                            // return type that isn't parameterized yields null.
                            CallbackHelper.isListType(param) -> {
                                val type = param.getMethod()?.genericReturnType
                                if (type is ParameterizedType) {
                                    val elementType = TypeArgumentResolver.resolve(type) as Class<*>
                                    // isAssignableFrom asks whether the element type accepts the
                                    // sample class, so List<Any> also matches String and is read
                                    // as a string list; Integer and Long are tested as boxed
                                    // classes because list elements are boxed.
                                    if (elementType.isAssignableFrom(String::class.java)) jsonObj.getStringList(jsonProperty)
                                    else if (elementType.isAssignableFrom(Int::class.javaObjectType)) jsonObj.getIntList(jsonProperty)
                                    else if (elementType.isAssignableFrom(Long::class.javaObjectType)) jsonObj.getLongList(jsonProperty)
                                    else {
                                        // Each entry must be a JSON object, since getJSONObject
                                        // throws otherwise, and goes to setElement as a string
                                        // with its index; a missing or non-array field gives null,
                                        // not an empty list.
                                        val list = mutableListOf<Any>()
                                        jsonObj.optJSONArray(jsonProperty)?.let { array ->
                                            for (i in 0 until array.length()) {
                                                list.setElement(elementType, array.getJSONObject(i).toString(), i)
                                            }
                                            list
                                        }
                                    }
                                } else null
                            }
                            else -> if (!jsonObj.isNull(jsonProperty)) {
                                // Reached only when the key exists and isn't JSON null, since
                                // isNull covers both; the value must be a JSON object,
                                // re-serialised and parsed against the property.
                                val jsonString = jsonObj.getJSONObject(jsonProperty).toString()
                                CommonHelpers.parseJsonValue(it, jsonString)
                            } else null
                        }
                    }
                }

                // If no callable is found or the call yields null, control falls through to the
                // JSONException.
                KotlinReflectHelper.findCallable(Error::class)?.let { callable ->
                    (callable.call(*(params?.toTypedArray() ?: emptyArray())) as Error?)?.let { error ->
                        error.taskId = data.taskId
                        callback.onAuthorisationFailed(error = error)
                        return@authorisation
                    }
                }
                throw JSONException("Unable to parse json")
            }
            // Also runs when no auth callback is set.
            rawCallback?.onRawResponse(rawResponse = json)
            commandCompleteListener?.onStatus(status = CommandStatus.ERROR)
        }
    }

    /**
     * Unlike handleError, a null json throws NullPointerException via !!, and the session is
     * parsed even with no auth callback set.
     */
    override fun handleSession(json: String?) {
        val data = Data.fromJson(json!!)
        val jsonObj = JSONObject(data.jsonData)
        val responseParams = KotlinReflectHelper.getParameterList(Session::class)
        val responseDelegate = KotlinReflectHelper.findCallable(Session::class)
        // Maps every constructor parameter to the JSON field of the property with the same name
        val params = responseDelegate?.parameters?.map { callParam ->
            val param = responseParams.find { it.name == callParam.name }

            param?.let {
                val method = param.getAccessibleObject()
                val jsonFieldParam = method?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()
                val jsonProperty = jsonFieldParam?.value ?: it.name

                when {
                    CommonHelpers.isTypeEqual(Boolean::class, param.returnType) -> jsonObj.getBoolean(jsonProperty)
                    CommonHelpers.isTypeEqual(Int::class, param.returnType) -> jsonObj.getInt(jsonProperty)
                    CommonHelpers.isTypeEqual(String::class, param.returnType) -> jsonObj.getString(jsonProperty)
                    CommonHelpers.isTypeEqual(Double::class, param.returnType) -> jsonObj.getDouble(jsonProperty)
                    CommonHelpers.isTypeEqual(Long::class, param.returnType) -> jsonObj.getLong(jsonProperty)
                    CommonHelpers.isUnwrappedTypeEqual(String::class, param.returnType) -> jsonObj.getStringValue(jsonProperty)
                    CommonHelpers.isUnwrappedTypeEqual(Int::class, param.returnType) -> jsonObj.getIntValue(jsonProperty)
                    CommonHelpers.isUnwrappedTypeEqual(Double::class, param.returnType) -> jsonObj.getDoubleValue(jsonProperty)
                    CommonHelpers.isUnwrappedTypeEqual(Long::class, param.returnType) -> jsonObj.getLongValue(jsonProperty)
                    CommonHelpers.isUnwrappedTypeEqual(Boolean::class, param.returnType) -> jsonObj.getBooleanValue(jsonProperty)
                    CallbackHelper.isListType(param) -> {
                        val type = param.getMethod()?.genericReturnType
                        if (type is ParameterizedType) {
                            val elementType = TypeArgumentResolver.resolve(type) as Class<*>
                            if (elementType.isAssignableFrom(String::class.java)) jsonObj.getStringList(jsonProperty)
                            else if (elementType.isAssignableFrom(Int::class.javaObjectType)) jsonObj.getIntList(jsonProperty)
                            else if (elementType.isAssignableFrom(Long::class.javaObjectType)) jsonObj.getLongList(jsonProperty)
                            else {
                                val list = mutableListOf<Any>()
                                jsonObj.optJSONArray(jsonProperty)?.let { array ->
                                    for (i in 0 until array.length()) {
                                        list.setElement(elementType, array.getJSONObject(i).toString(), i)
                                    }
                                    list
                                }
                            }
                        } else null
                    }
                    else -> if (!jsonObj.isNull(jsonProperty)) {
                        val jsonString = jsonObj.getJSONObject(jsonProperty).toString()
                        CommonHelpers.parseJsonValue(it, jsonString)
                    } else null
                }
            }
        }


        // return@handleSession exits the whole method, so the JSONException below is reached only
        // when the callable is missing or returns null.
        KotlinReflectHelper.findCallable(Session::class)?.let { callable ->
            (callable.call(*(params?.toTypedArray() ?: emptyArray())) as Session?)?.let { session ->
                connectionAuthCallback?.onSessionUpdated(session)
                // PERFORM_NEXT is reported even when no auth callback received the session.
                commandCompleteListener?.onStatus(status = CommandStatus.PERFORM_NEXT)
                return@handleSession
            }
        }
        throw JSONException("Unable to parse json")
    }

    /**
     * Replaces any earlier callback; passing null turns off Error parsing in handleError.
     */
    override fun setConnectionAuthCallback(authCallback: ConnectionAuthCallback?) {
        this.connectionAuthCallback = authCallback
    }
}
