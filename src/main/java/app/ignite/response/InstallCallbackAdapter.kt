/*
 * Turns the string payloads that reach the TaskInstallerBase callbacks into typed install results.
 * onError, onWarning and onDebug each unwrap the payload with Data.fromJson and read its jsonData.
 * They then build a model (AIDLInstallationError, InstallationProgressData or Application) by
 * reflection: each parameter of the callable is matched by name to a field, the field is read from
 * JSON with a getter chosen by its type, and the callable is called with the results in parameter
 * order. Errors go to handleError, progress goes to MainThread.post, and success goes to
 * finishWithResponse; onInfo and onVerbose forward the raw payload to base-class helpers.
 */
package app.ignite.response

import app.core.CommandCompleteListener
import app.json.resolveArgument
import app.json.getAccessibleObject
import app.json.getBooleanOrNull
import app.json.getDoubleOrNull
import app.json.getIntList
import app.json.getIntOrNull
import app.json.getLongList
import app.json.getLongOrNull
import app.json.getMethod
import app.json.getStringList
import app.json.getStringOrNull
import app.json.appendParsedElement
import app.json.getCallable
import app.json.getParameters
import app.json.JsonField
import app.json.isCollection
import app.json.isTypeEqual
import app.json.isUnwrappedTypeEqual
import app.json.parseJsonValue
import app.util.CommonHelpers.reportConcatenated
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import io.sentry.config.MainThread
import java.lang.reflect.ParameterizedType
import org.json.JSONException
import org.json.JSONObject

/**
 * The logger is optional, and every log call is skipped when it is null. callback is nullable and
 * typed with Any? for all three type arguments, so each delivery site passes its values through
 * unchecked. shouldUseLegacyVerbose is only handed on to TaskInstallerBase.
 */
public class InstallCallbackAdapter(val logger: IgniteLogger?, val commandCompleteListener: CommandCompleteListener, 
                             val callback: IResponseCallback<Any?, Any?, Any?>?, 
                             shouldUseLegacyVerbose: Boolean) 
    : TaskInstallerBase(shouldUseLegacyVerbose) {

    override fun onError(data: String?) {
        logger?.log("Installation failed for with error: $data", 3)
        // A null payload returns right after logging, so neither callback nor
        // commandCompleteListener hears about it.
        if (data == null)
            return

        // The envelope's jsonData holds the model's own fields; taskId is kept apart on dataObject
        // and is copied onto the result further down.
        val dataObject = Data.fromJson(data)
        val dataString = dataObject.jsonData
        val jsonObject = JSONObject(dataString)
        // fields give the name and type of each value, while the callable's parameters give the
        // argument order. A parameter with no field of the same name gets null in its slot.
        val fields = getParameters(AIDLInstallationError::class)
        val bridge = getCallable(AIDLInstallationError::class)
        val parameters = bridge?.parameters
		// The map yields exactly one value per parameter, in parameter order, so the array lines
		// up by position with the spread call below.
		val newValues = parameters?.map { key ->
            val field = fields.find { it.name == key.name }
            if (field == null)
                null
            else {
                val getAccessibleObject = getAccessibleObject(field)
                // The JSON key is the value of the first JsonField annotation if there is one,
                // else the field name. For example, a field taskId annotated JsonField("task_id")
                // is read from "task_id", and an unannotated field is read from "taskId".
                val name = if (getAccessibleObject?.getAnnotations() != null) {
                        getAccessibleObject.getAnnotations()
                            .filterIsInstance<JsonField>()
                            .firstOrNull()
                            ?.value ?: field.name
                    } else
                        field.name
                val calledClass = field.returnType
                // The first matching branch wins, so the isTypeEqual checks come before the
                // isUnwrappedTypeEqual ones. The plain org.json getters throw JSONException for a
                // missing or mistyped key, while the OrNull helpers are used for the unwrapped
                // matches.
                when {
                    calledClass.isTypeEqual(Boolean::class.java) -> jsonObject.getBoolean(
                        name
                    )
                    calledClass.isTypeEqual(Int::class.java) -> jsonObject.getInt(name)
                    calledClass.isTypeEqual(String::class.java) -> jsonObject.getString(
                        name
                    )
                    calledClass.isTypeEqual(Double::class.java) -> jsonObject.getDouble(name)
                    calledClass.isTypeEqual(Long::class.java) -> jsonObject.getLong(name)
                    calledClass.isUnwrappedTypeEqual(String::class.java) -> jsonObject.getStringOrNull(
                        name
                    )
                    calledClass.isUnwrappedTypeEqual(Int::class.java) -> jsonObject.getIntOrNull(name)
                    calledClass.isUnwrappedTypeEqual(Double::class.java) -> jsonObject.getDoubleOrNull(
                        name
                    )
                    calledClass.isUnwrappedTypeEqual(Long::class.java) -> jsonObject.getLongOrNull(name)
                    calledClass.isUnwrappedTypeEqual(Boolean::class.java) -> jsonObject.getBooleanOrNull(
                        name
                    )
                    // For collections, the element type is taken from the generic return type of
                    // the accessor that getMethod finds. If that type isn't parameterized, the
                    // argument is null.
                    field.isCollection() -> {
                        val setter = getMethod(field)
                        val genericReturnType = setter?.genericReturnType
                        if (genericReturnType is ParameterizedType) {
                            val realClass =
                                genericReturnType.resolveArgument() as Class<out Any>
                            when {
                                // isAssignableFrom also matches supertypes. An element type of Any
                                // is assignable from String, so it takes this first branch and is
                                // read as a string list. Int::class.javaObjectType is the boxed
                                // Integer, which is the element class a List<Int> reports.
                                realClass.isAssignableFrom(String::class.java) -> jsonObject.getStringList(
                                    name
                                )
                                realClass.isAssignableFrom(Int::class.javaObjectType) -> jsonObject.getIntList(
                                    name
                                )
                                realClass.isAssignableFrom(Long::class.javaObjectType) -> jsonObject.getLongList(
                                    name
                                )
                                else -> {
                                    // Any other element type expects an array of JSON objects, and
                                    // getJSONObject throws on any entry that is not one. A missing
                                    // key or a non-array value makes optJSONArray return null, so
                                    // the argument becomes null and not an empty list.
                                    val result = mutableListOf<Any?>()
                                    jsonObject.optJSONArray(name)?.let { array ->
                                        val length = array.length()
                                        var i = 0
                                        // appendParsedElement returns the index to continue from
                                        while (i < length) {
                                            // Each entry is serialized back to text and parsed
                                            // into result by appendParsedElement. The loop goes on
                                            // from the index it returns and does not simply add
                                            // one.
                                            i = appendParsedElement(realClass, array.getJSONObject(i).toString(), result, i)
                                        }
                                        result
                                    }
                                }
                            }
                        } else null
                    }
                    else -> {
                        // org.json isNull is true both for an explicit null and for a missing key,
                        // so either case yields null. Otherwise the nested object is turned back
                        // into text and parsed against the field's type.
                        if (jsonObject.isNull(name)) null else jsonObject.getJSONObject(name)
                        	.toString()
                            .parseJsonValue(field)
                    }
                }
            }
        }?.toTypedArray()

        val constructor = getCallable(AIDLInstallationError::class)
		// When newValues is null, the callable is called with no arguments.
		val errorObj = constructor?.call(*(newValues ?: arrayOf()))
        if (errorObj != null) {
			// The envelope's taskId overwrites whatever the payload gave, and it is set after
			// construction so that handleError and the converted error both see it.
			errorObj.taskId = dataObject.taskId
			// handleError gets two lambdas: one passes the converted error to callback, the other
			// signals command completion to commandCompleteListener.
			handleError(
				errorObj,
				{ this.callback?.onError(errorObj.toInstallationError()) },
				{ this.commandCompleteListener.onCommandComplete() }
			)
		} else
            throw JSONException("Unable to parse json")
    }

    override fun onWarning(data: String?) {
        // Logs the raw payload prefixed with "data=" before the null check, so a null payload is
        // still logged.
        logger?.let { reportConcatenated("data=", data, it) }
        if (data == null)
            return
        val dataObject = Data.fromJson(data)
        val dataString = dataObject.jsonData
        val jsonObject = JSONObject(dataString)
        // Uses the same field-by-field mapping as onError, but builds InstallationProgressData.
        // Any change to the mapping rules has to be made in all three copies.
        val fields = getParameters(InstallationProgressData::class)
        val bridge = getCallable(InstallationProgressData::class)
        val parameters = bridge?.parameters

        val newValues = parameters?.map { key ->
            val field = fields.find { it.name == key.name }
            if (field == null)
                null
            else {
                val getAccessibleObject = getAccessibleObject(field)
                val name = if (getAccessibleObject?.getAnnotations() != null) {
                        getAccessibleObject.getAnnotations()
                            .filterIsInstance<JsonField>()
                            .firstOrNull()
                            ?.value ?: field.name
                    } else
                        field.name
                val calledClass = field.returnType
                when {
                    calledClass.isTypeEqual(Boolean::class.java) -> jsonObject.getBoolean(
                        name
                    )
                    calledClass.isTypeEqual(Int::class.java) -> jsonObject.getInt(name)
                    calledClass.isTypeEqual(String::class.java) -> jsonObject.getString(name)
                    calledClass.isTypeEqual(Double::class.java) -> jsonObject.getDouble(name)
                    calledClass.isTypeEqual(Long::class.java) -> jsonObject.getLong(name)
                    calledClass.isUnwrappedTypeEqual(String::class.java) -> jsonObject.getStringOrNull(
                        name
                    )
                    calledClass.isUnwrappedTypeEqual(Int::class.java) -> jsonObject.getIntOrNull(name)
                    calledClass.isUnwrappedTypeEqual(Double::class.java) -> jsonObject.getDoubleOrNull(
                        name
                    )
                    calledClass.isUnwrappedTypeEqual(Long::class.java) -> jsonObject.getLongOrNull(name)
                    calledClass.isUnwrappedTypeEqual(Boolean::class.java) -> jsonObject.getBooleanOrNull(
                        name
                    )
                    field.isCollection() -> {
                        val setter = getMethod(field)
                        val genericReturnType = setter?.genericReturnType
                        if (genericReturnType is ParameterizedType) {
                            val realClass =
                                genericReturnType.resolveArgument() as Class<out Any>
                            when {
                                realClass.isAssignableFrom(String::class.java) -> jsonObject.getStringList(
                                    name
                                )
                                realClass.isAssignableFrom(Int::class.javaObjectType) -> jsonObject.getIntList(
                                    name
                                )
                                realClass.isAssignableFrom(Long::class.javaObjectType) -> jsonObject.getLongList(
                                    name
                                )
                                else -> {
                                    val result = mutableListOf<Any?>()
                                    jsonObject.optJSONArray(name)?.let { array ->
                                        val length = array.length()
                                        var i = 0
                                        // appendParsedElement returns the index to continue from
                                        while (i < length) {
                                            i = appendParsedElement(realClass, array.getJSONObject(i).toString(), result, i)
                                        }
                                        result
                                    }
                                }
                            }
                        } else null
                    }
                    else -> {
                        // A missing key or an explicit null gives null here too. Any other value
                        // must be a JSON object, or getJSONObject throws.
                        if (jsonObject.isNull(name)) null else jsonObject.getJSONObject(name)
                            .toString()
                            .parseJsonValue(field)
                    }
                }
            }
        }?.toTypedArray()

        val constructor = getCallable(InstallationProgressData::class)
		val progressObj = constructor?.call(*(newValues ?: arrayOf()))
        if (progressObj != null) {
            // The progress object is not given to callback here; it is wrapped with this adapter,
            // the envelope and 0 into an InstallTaskLambda, which is handed to MainThread.post.
            MainThread.post(InstallTaskLambda(this, dataObject, progressObj, 0))
        } else
            throw JSONException("Unable to parse json")
    }

    /**
     * The raw payload goes to deliverTaskInfoDeferred even when it is null, since this path has no
     * null check.
     */
    override fun onInfo(data: String?) {
        logger?.let { reportConcatenated("Installation started for ", data, it) }
        deliverTaskInfoDeferred(data, callback)
    }

    /**
     * Handles the success payload, which is patched before it is unwrapped and then delivered as
     * an InstallationResponse.
     */
    override fun onDebug(data: String?) {
        logger?.let { reportConcatenated("Installation successful for ", data, it) }
        if (data == null)
            return
        
		// The whole envelope is parsed first so that defaults can be written into its inner "data"
		// object. getJSONObject throws if "data" is missing or is not an object.
		var jsonObject = JSONObject(data)
		
		var jsonDataObject = jsonObject.getJSONObject("data")
        // Only an absent attributionDataStorageSuccess adds defaults. For example, {"data":{}}
        // becomes {"data":{"attributionDataStorageSuccess":false,"errorMessage":"Install success
        // but ..."}}. When the key is present, errorMessage is left as sent.
        if (!jsonDataObject.has("attributionDataStorageSuccess")) {
			jsonDataObject.put("attributionDataStorageSuccess", false)
            jsonDataObject.put(
                "errorMessage",
                "Install success but Attribution is not supported by the version of Ignite installed in the device"
            )
		}

		// The patched envelope is serialized again so that Data.fromJson, and so jsonData, carry
		// the inserted defaults.
		val dataObject = Data.fromJson(jsonObject.toString())
		
        val dataString = dataObject.jsonData

        val jsonDObject = JSONObject(dataString)
        val fields = getParameters(Application::class)
        val bridge = getCallable(Application::class)
        val parameters = bridge?.parameters

        val newValues = parameters?.map { key ->
            val field = fields.find { it.name == key.name }
            if (field == null)
                null
            else {
                val getAccessibleObject = getAccessibleObject(field)
                val name = if (getAccessibleObject?.getAnnotations() != null) {
                        getAccessibleObject.getAnnotations()
                            .filterIsInstance<JsonField>()
                            .firstOrNull()
                            ?.value ?: field.name
                    } else
                        field.name
                val calledClass = field.returnType
                when {
                    calledClass.isTypeEqual(Boolean::class.java) -> jsonDObject.getBoolean(
                        name
                    )
                    calledClass.isTypeEqual(Int::class.java) -> jsonDObject.getInt(name)
                    calledClass.isTypeEqual(String::class.java) -> jsonDObject.getString(name)
                    calledClass.isTypeEqual(Double::class.java) -> jsonDObject.getDouble(name)
                    calledClass.isTypeEqual(Long::class.java) -> jsonDObject.getLong(name)
                    calledClass.isUnwrappedTypeEqual(String::class.java) -> jsonDObject.getStringOrNull(
                        name
                    )
                    calledClass.isUnwrappedTypeEqual(Int::class.java) -> jsonDObject.getIntOrNull(
                        name
                    )
                    calledClass.isUnwrappedTypeEqual(Double::class.java) -> jsonDObject.getDoubleOrNull(
                        name
                    )
                    calledClass.isUnwrappedTypeEqual(Long::class.java) -> jsonDObject.getLongOrNull(
                        name
                    )
                    calledClass.isUnwrappedTypeEqual(Boolean::class.java) -> jsonDObject.getBooleanOrNull(
                        name
                    )
                    field.isCollection() -> {
                        val setter = getMethod(field)
                        val genericReturnType = setter?.genericReturnType
                        if (genericReturnType is ParameterizedType) {
                            val realClass =
                                genericReturnType.resolveArgument() as Class<out Any>
                            when {
                                realClass.isAssignableFrom(String::class.java) -> jsonDObject.getStringList(
                                    name
                                )
                                realClass.isAssignableFrom(Int::class.javaObjectType) -> jsonDObject.getIntList(
                                    name
                                )
                                realClass.isAssignableFrom(Long::class.javaObjectType) -> jsonDObject.getLongList(
                                    name
                                )
                                else -> {
                                    val result = mutableListOf<Any?>()
                                    jsonDObject.optJSONArray(name)?.let { array ->
                                        val length = array.length()
                                        var i = 0
                                        // appendParsedElement returns the index to continue from
                                        while (i < length) {
                                            i = appendParsedElement(realClass, array.getJSONObject(i).toString(), result, i)
                                        }
                                        result
                                    }
                                }
                            }
                        } else null
                    }
                    else -> {
                        // Same rule as in the other handlers: a missing or null key gives null,
                        // and any other value must be a JSON object.
                        if (jsonDObject.isNull(name)) null else jsonDObject.getJSONObject(name)
                            .toString()
                            .parseJsonValue(field)
                    }
                }
            }
        }?.toTypedArray()

        val constructor = getCallable(Application::class)
        val applicationObj = constructor?.call(*(newValues ?: arrayOf()))
        if (applicationObj != null) {
            // The envelope must carry a taskId; the !! throws NullPointerException otherwise.
            // partnerMetadata is passed on as it is.
            finishWithResponse(InstallationResponse(dataObject.taskId!!,
                applicationObj, 
                dataObject.partnerMetadata), 
                callback,
                commandCompleteListener)
        }
        else
            throw JSONException("Unable to parse json")
    }

    /**
     * Logs at level 2 and forwards the payload to deliverTaskInfo, the non-deferred counterpart of
     * the onInfo path. A null payload is forwarded as well.
     */
    override fun onVerbose(data: String?) {
        logger?.log("Installation scheduled", 2)
        deliverTaskInfo(data, callback)
    }
}
