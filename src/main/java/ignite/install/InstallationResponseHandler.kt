/*
 * Turns a raw installation response into an error callback. onRawResponse runs two payloads
 * through the same reflective routine: the stored request data becomes an Application, and the
 * incoming value becomes an InstallationError. Each primary-constructor parameter is matched to a
 * property by name, read from JSON under its key and converted by the property's type. The error
 * then gets the response's task id and an Application rebuilt with the initialFileUri from
 * metadata, and is handed to onError through MainThread.post.
 */
package ignite.install

import android.os.Bundle
import app.json.JsonField
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Application
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.Data
import app.json.getAccessibleObject
import app.json.getJsonBoolean
import app.json.getJsonDouble
import app.json.getJsonInt
import app.json.getJsonIntList
import app.json.getJsonLong
import app.json.getJsonLongList
import app.json.getJsonString
import app.json.getJsonStringList
import app.json.getMethod
import app.json.resolve
import io.sentry.config.MainThread
import java.lang.reflect.ParameterizedType
import kotlin.reflect.typeOf
import org.json.JSONException
import org.json.JSONObject
import app.json.parseJsonValue
import app.receiver.RawResponseCallback
import app.json.getProperties
import kotlin.reflect.full.primaryConstructor
import app.json.parseJsonElement
import app.json.isCollectionType

/**
 * Parses an installation error response and forwards it to the callback.
 */
class InstallationResponseHandler(
    val applicationRequestData: String,
    val callback: IResponseCallback<Any?, Any?, Any?>?,
    val metadata: Bundle
) : RawResponseCallback {

    /**
     * Any parse failure throws out of this method before the callback is reached, so onError only
     * runs when both payloads parse.
     */
    override fun onRawResponse(value: String) {
        // Only the jsonData string of the unwrapped request is used; JSONObject throws
        // JSONException if it is not a JSON object.
        val data = Data.fromJson(applicationRequestData).jsonData
        val jsonObj = JSONObject(data)
        val cls = Application::class
        val properties = cls.getProperties()
        // Builds one argument per constructor parameter, in parameter order, so the array lines up
        // with call(*args). A parameter with no same-named property yields null, as does a
        // collection whose getter type is not parameterized.
        val args =
            cls.primaryConstructor?.parameters?.map { parameter ->

                properties.firstOrNull { property ->
                    property.name == parameter.name
                }?.let { property ->
                    val parameterName = property.getAccessibleObject()?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
                    val propertyType = property.returnType
                    // Types are compared exactly, so nullability picks the reader: String goes
                    // through getString, which throws on a missing key, while String? goes through
                    // getJsonString.
                    when {
                        propertyType == typeOf<Boolean>() -> jsonObj.getBoolean(parameterName)
                        propertyType == typeOf<Int>() -> jsonObj.getInt(parameterName)
                        propertyType == typeOf<String>() -> jsonObj.getString(parameterName)
                        propertyType == typeOf<Double>() -> jsonObj.getDouble(parameterName)
                        propertyType == typeOf<Long>() -> jsonObj.getLong(parameterName)
                        propertyType == typeOf<String?>() -> jsonObj.getJsonString(parameterName)
                        propertyType == typeOf<Int?>() -> jsonObj.getJsonInt(parameterName)
                        propertyType == typeOf<Double?>() -> jsonObj.getJsonDouble(parameterName)
                        propertyType == typeOf<Long?>() -> jsonObj.getJsonLong(parameterName)
                        propertyType == typeOf<Boolean?>() -> jsonObj.getJsonBoolean(parameterName)
                        // For collections, the element class comes from the getter's generic
                        // return type. String, Int and Long elements have dedicated list readers;
                        // anything else is parsed entry by entry.
                        property.isCollectionType() -> property.getMethod()?.let { method ->
                            when (val returnType = method.genericReturnType) {
                                is ParameterizedType -> {
                                    val type = returnType.resolve() as Class<*>
                                    when {
                                        // isAssignableFrom asks whether the element class is a
                                        // supertype of the boxed type, so an element class of
                                        // Object takes this String branch first.
                                        type.isAssignableFrom(String::class.java) -> jsonObj.getJsonStringList(parameterName)
                                        type.isAssignableFrom(Int::class.javaObjectType) -> jsonObj.getJsonIntList(parameterName)
                                        type.isAssignableFrom(Long::class.javaObjectType) -> jsonObj.getJsonLongList(parameterName)
                                        else -> {
                                            // A missing or non-array key gives null. Each entry
                                            // must be a JSON object, since getJSONObject throws
                                            // otherwise, and is parsed from its own JSON text.
                                            jsonObj.optJSONArray(parameterName)?.let { array ->
                                                ArrayList<Any>().apply {
                                                    for (i in 0 until array.length()) {
                                                        add(i, parseJsonElement(type, array.getJSONObject(i).toString()))
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                else -> null
                            }
                        }

                        else -> if (!jsonObj.isNull(parameterName)) parseJsonValue(property, jsonObj.getJSONObject(parameterName).toString()) else null
                    }
                }
            }?.toTypedArray()
        // Throws JSONException when Application has no primary constructor; call itself can also
        // throw if an argument does not fit its parameter.
        val result = cls.primaryConstructor?.call(*args.orEmpty()) ?: throw JSONException("Unable to parse json")

        // The response value takes the same steps as the request data, this time producing an
        // InstallationError.
        val installationError = Data.fromJson(value)
        val installationErrorJsonObject = JSONObject(installationError.jsonData)
        val clsError = InstallationError::class
        val errorProperties = clsError.getProperties()
        val initConstructor = clsError.primaryConstructor
        val argsError =
            initConstructor?.parameters?.map { parameter ->
                errorProperties.firstOrNull { property ->
                    property.name == parameter.name
                }?.let { property ->
                    val parameterName = property.getAccessibleObject()?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value ?: property.name
                    val propertyType = property.returnType
                    when {
                        propertyType == typeOf<Boolean>() -> installationErrorJsonObject.getBoolean(parameterName)
                        propertyType == typeOf<Int>() -> installationErrorJsonObject.getInt(parameterName)
                        propertyType == typeOf<String>() -> installationErrorJsonObject.getString(parameterName)
                        propertyType == typeOf<Double>() -> installationErrorJsonObject.getDouble(parameterName)
                        propertyType == typeOf<Long>() -> installationErrorJsonObject.getLong(parameterName)
                        propertyType == typeOf<String?>() -> installationErrorJsonObject.getJsonString(parameterName)
                        propertyType == typeOf<Int?>() -> installationErrorJsonObject.getJsonInt(parameterName)
                        propertyType == typeOf<Double?>() -> installationErrorJsonObject.getJsonDouble(parameterName)
                        propertyType == typeOf<Long?>() -> installationErrorJsonObject.getJsonLong(parameterName)
                        propertyType == typeOf<Boolean?>() -> installationErrorJsonObject.getJsonBoolean(parameterName)

                        property.isCollectionType() -> property.getMethod()?.let { method ->
                            when (val returnType = method.genericReturnType) {
                                is ParameterizedType -> {
                                    val type = returnType.resolve() as Class<*>
                                    when {
                                        type.isAssignableFrom(String::class.java) -> installationErrorJsonObject.getJsonStringList(parameterName)
                                        type.isAssignableFrom(Int::class.javaObjectType) -> installationErrorJsonObject.getJsonIntList(parameterName)
                                        type.isAssignableFrom(Long::class.javaObjectType) -> installationErrorJsonObject.getJsonLongList(parameterName)
                                        else -> {
                                            installationErrorJsonObject.optJSONArray(parameterName)?.let { array ->
                                                ArrayList<Any>().apply {
                                                    for (i in 0 until array.length()) {
                                                        add(i, parseJsonElement(type, array.getJSONObject(i).toString()))
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                else -> null
                            }
                        }

                        else -> if (!installationErrorJsonObject.isNull(parameterName))
                            // Any type not matched above is read as a nested object. It becomes
                            // null when the key is absent or JSON null; otherwise its text is
                            // parsed against the property.
                            parseJsonValue(property, installationErrorJsonObject.getJSONObject(parameterName).toString()) else null
                    }
                }
            }?.toTypedArray()
        val resultError = clsError.primaryConstructor?.call(*argsError.orEmpty()) ?: throw JSONException("Unable to parse json")
        // taskId is copied from the Data wrapper of the response, not read from its jsonData.
        resultError.taskId = installationError.taskId
        // The attached application keeps the parsed applicationId and packageName, but its middle
        // argument is metadata's initialFileUri; Bundle.getString returns null if that key is
        // absent.
        result.let {
            resultError.application =
                Application(
                    it.applicationId,
                    metadata.getString("initialFileUri"),
                    it.packageName
                )
        }
        // onError is called from the block handed to MainThread.post rather than directly here;
        // with a null callback nothing is delivered.
        MainThread.post {
            callback?.onError(resultError)
        }
    }
}
