/*
 * Implements the service interface as a client over a ServiceConnectionClient. Every install
 * overload turns the given RequestConfig into JSON by reflecting over its properties, stores the
 * text under "requestConfig" in a Bundle, and passes the install data to connection.sendRequest.
 * Application queries go straight to the connection, with a new empty Bundle for each one the
 * caller leaves out. Task, inventory, property and action calls take an endpoint from the
 * connection, check its preconditions and run a dispatch lambda through
 * TypeArgumentResolver.runSafely. version() runs a connection task and builds a Version from the
 * returned JSON, or builds an Error from it and throws that. The session's connected state is read
 * again on each call, so isConnected, version and the endpoint checks follow whatever connect and
 * disconnect last did.
 */
package ignite.service

import app.json.JsonField
import app.reflection.ArrayElementSetter
import app.config.ConnectionTask
import app.config.ServiceConnectionClient
import app.dispatch2.CaseDispatchLambda
import callbacks.CallbackHelper
import app.ignite.request.RequestParams
import app.restore.KotlinReflectHelper
import app.core.TypeArgumentResolver
import app.proxy.reflection.CommandParams
import app.ignite.response.InstallTaskLambda
import updater.AppUpdaterUtils
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import com.welsavel.ignite.cl.aidl.IIgniteService
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.common.RequestConfig
import com.welsavel.ignite.cl.aidl.client.models.AppDetailsResponse
import com.welsavel.ignite.cl.aidl.client.models.AppListResponse
import com.welsavel.ignite.cl.aidl.client.models.AppsPackagesResponse
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.PerformActionResponse
import com.welsavel.ignite.cl.aidl.client.models.Progress
import com.welsavel.ignite.cl.aidl.client.models.PropertiesResponse
import com.welsavel.ignite.cl.aidl.client.models.TaskInfoResponse
import com.welsavel.ignite.cl.aidl.client.models.Version
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.exceptions.IgniteServiceSdkException
import com.welsavel.ignite.cl.aidl.internal.models.Data
import java.lang.reflect.ParameterizedType
import org.json.JSONException
import org.json.JSONObject
import android.support.v4.media.session.IgniteHelpers

/**
 * Interface for accessing the Ignite Service API
 * @param connection ServiceConnectionClient used for communication with Ignite Service
 */
class IgniteServiceClient(val connection: ServiceConnectionClient) : IIgniteService {

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param data Install data
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(data: Array<String>, config: RequestConfig) {
        // Overloads without a metadata argument create their own Bundle, so the serialized config
        // always has a carrier and no Bundle owned by the caller is changed.
        val callbackBundle = Bundle()
        // Holds one entry per property read from config; the finished object is turned into a
        // string once, after the loop.
        val json = JSONObject()
        // Each property is written under its JsonField name, or under its own name
        for (property in KotlinReflectHelper.propertiesForWrite(RequestConfig::class)) {
            // Reads the property from the config passed in through reflection; a nullable property
            // can yield null here, and the branches below handle null differently depending on the
            // type.
            val value = property.call(config)
            // The key comes from the JsonField annotation on the backing Java field. A property
            // with no backing field or no annotation is written under its Kotlin name, so a
            // property timeout annotated with value "t" is stored under "t", and an unannotated
            // one under "timeout".
            val name = CommandParams.javaFieldOf(property)?.annotations?.filterIsInstance<JsonField>()
                ?.firstOrNull()?.value ?: property.name
            // KType equality takes nullability into account, so Int and Int? are different cases
            // and each needs its own branch below.
            val returnType = property.returnType
            when {
                // Non-null scalars are stored unchanged. Android's JSONObject rejects a NaN or
                // infinite Double with a JSONException, which reaches the caller as the @Throws
                // declaration states.
                returnType == AppUpdaterUtils.typeOf(Boolean::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Int::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(String::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Double::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Long::class) -> json.put(name, value)
                // For the nullable scalar types a null value goes straight to put. JSONObject.put
                // with a null value removes the key, so such a property is left out instead of
                // being written as JSON null.
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Boolean::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(String::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Int::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Double::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Long::class)) -> json.put(name, value)
                // CallbackHelper decides which properties are lists. The element type is then read
                // from the Java getter's generic return type, for example java.lang.String for a
                // List<String>.
                CallbackHelper.isListProperty(property) -> {
                    val genericReturnType = CommandParams.javaGetterOf(property)?.genericReturnType
                    if (genericReturnType is ParameterizedType) {
                        // Only the first type argument is used, and it must be a plain Class: an
                        // element type that is itself generic would fail this cast with
                        // ClassCastException.
                        val elementClass = genericReturnType.actualTypeArguments.first() as Class<*>
                        // isAssignableFrom is true for String and also for its supertypes such as
                        // CharSequence or Object, so a List<Any> also takes this branch.
                        if (elementClass.isAssignableFrom(String::class.java)) {
                            json.put(name, value)
                        } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                            json.put(name, value)
                        } else {
                            // Lists of any other element type are cast and stored the same way, so
                            // the value must be a non-null list. If the getter's type is not
                            // parameterized, no key is written for this property.
                            json.put(name, value as List<*>)
                        }
                    }
                }
                // Any other type with a null value is written as JSONObject.NULL, so the key is
                // present. A non-null value is converted by CommandParams.toJsonValue using the
                // property's return class.
                value == null -> json.put(name, JSONObject.NULL)
                else -> json.put(name, CommandParams.toJsonValue(value, IgniteHelpers.classOf(property.returnType)))
            }
        }
        
        // The whole config travels as one JSON string under "requestConfig", the same key every
        // install overload uses.
        callbackBundle.putString("requestConfig", json.toString())

        // The array becomes a list of install items. No callback is given, so only the Bundle is
        // passed by name and sendRequest's default covers the callback.
        connection.sendRequest(data.toList(), callbackBundle = callbackBundle)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param callback [IResponseCallback]
     * @param data Install data
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        data: Array<String>,
        config: RequestConfig
    ) {
        // Serializes the same way as the first overload, into a Bundle owned by this call; the
        // only difference is the callback handed to sendRequest.
        val callbackBundle = Bundle()

        // This loop is copied in every install overload; a change to the key or type rules has to
        // be made in all of them, or configs will be serialized differently depending on the
        // overload.
        val json = JSONObject()
        // Each property is written under its JsonField name, or under its own name
        for (property in KotlinReflectHelper.propertiesForWrite(RequestConfig::class)) {
            // Property values are read again on every call, so changes made to config between
            // calls show up in the next request.
            val value = property.call(config)
            val name = CommandParams.javaFieldOf(property)?.annotations?.filterIsInstance<JsonField>()
                ?.firstOrNull()?.value ?: property.name
            val returnType = property.returnType
            when {
                returnType == AppUpdaterUtils.typeOf(Boolean::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Int::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(String::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Double::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Long::class) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Boolean::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(String::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Int::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Double::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Long::class)) -> json.put(name, value)
                CallbackHelper.isListProperty(property) -> {
                    val genericReturnType = CommandParams.javaGetterOf(property)?.genericReturnType
                    if (genericReturnType is ParameterizedType) {
                        val elementClass = genericReturnType.actualTypeArguments.first() as Class<*>
                        if (elementClass.isAssignableFrom(String::class.java)) {
                            json.put(name, value)
                        } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                            json.put(name, value)
                        } else {
                            json.put(name, value as List<*>)
                        }
                    }
                }
                value == null -> json.put(name, JSONObject.NULL)
                else -> json.put(name, CommandParams.toJsonValue(value, IgniteHelpers.classOf(property.returnType)))
            }
        }

        // The config string has to be in the Bundle before sendRequest runs, because the Bundle is
        // handed over in the next step.
        callbackBundle.putString("requestConfig", json.toString())

        // The callback may be null and is typed for InstallationResponse, InstallationError and
        // InstallationProgress; it goes to sendRequest unchanged, next to the Bundle.
        connection.sendRequest(data.toList(), callback, callbackBundle)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param callback [IResponseCallback]
     * @param metadata [Bundle] that also receives the serialized config
     * @param data Install data
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        data: Array<String>,
        config: RequestConfig
    ) {
        // No Bundle is created here. The config is written into the caller's metadata, which is
        // therefore changed and loses any earlier value under "requestConfig".
        val json = JSONObject()
        // Each property is written under its JsonField name, or under its own name
        for (property in KotlinReflectHelper.propertiesForWrite(RequestConfig::class)) {
            val value = property.call(config)
            val name = CommandParams.javaFieldOf(property)?.annotations?.filterIsInstance<JsonField>()
                ?.firstOrNull()?.value ?: property.name
            val returnType = property.returnType
            when {
                returnType == AppUpdaterUtils.typeOf(Boolean::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Int::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(String::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Double::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Long::class) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Boolean::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(String::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Int::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Double::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Long::class)) -> json.put(name, value)
                CallbackHelper.isListProperty(property) -> {
                    val genericReturnType = CommandParams.javaGetterOf(property)?.genericReturnType
                    if (genericReturnType is ParameterizedType) {
                        val elementClass = genericReturnType.actualTypeArguments.first() as Class<*>
                        if (elementClass.isAssignableFrom(String::class.java)) {
                            json.put(name, value)
                        } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                            json.put(name, value)
                        } else {
                            json.put(name, value as List<*>)
                        }
                    }
                }
                value == null -> json.put(name, JSONObject.NULL)
                else -> json.put(name, CommandParams.toJsonValue(value, IgniteHelpers.classOf(property.returnType)))
            }
        }

        // putString replaces an existing "requestConfig" entry, so two calls with the same
        // metadata Bundle leave only the later config in it.
        metadata.putString("requestConfig", json.toString())

        // metadata is the third argument, the place where the overloads above pass their own
        // Bundle.
        connection.sendRequest(data.toList(), callback, metadata)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param callback [IResponseCallback]
     * @param metadata [Bundle] that also receives the serialized config
     * @param action [Bundle]
     * @param data Install data
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        data: Array<String>,
        config: RequestConfig
    ) {
        // The serialization matches the other overloads. The extra action Bundle is not changed
        // before it is sent.
        val json = JSONObject()
        // Each property is written under its JsonField name, or under its own name
        for (property in KotlinReflectHelper.propertiesForWrite(RequestConfig::class)) {
            // As in every copy, a property with a non-null type whose getter throws makes call
            // fail before anything is sent.
            val value = property.call(config)
            val name = CommandParams.javaFieldOf(property)?.annotations?.filterIsInstance<JsonField>()
                ?.firstOrNull()?.value ?: property.name
            val returnType = property.returnType
            when {
                returnType == AppUpdaterUtils.typeOf(Boolean::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Int::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(String::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Double::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Long::class) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Boolean::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(String::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Int::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Double::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Long::class)) -> json.put(name, value)
                CallbackHelper.isListProperty(property) -> {
                    val genericReturnType = CommandParams.javaGetterOf(property)?.genericReturnType
                    if (genericReturnType is ParameterizedType) {
                        val elementClass = genericReturnType.actualTypeArguments.first() as Class<*>
                        if (elementClass.isAssignableFrom(String::class.java)) {
                            json.put(name, value)
                        } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                            json.put(name, value)
                        } else {
                            json.put(name, value as List<*>)
                        }
                    }
                }
                value == null -> json.put(name, JSONObject.NULL)
                else -> json.put(name, CommandParams.toJsonValue(value, IgniteHelpers.classOf(property.returnType)))
            }
        }

        // Only metadata receives the config; action is passed on as given.
        metadata.putString("requestConfig", json.toString())

        // Of the array-data overloads, only this one passes a fourth argument, action, to
        // sendRequest.
        connection.sendRequest(data.toList(), callback, metadata, action)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param data Install data
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(data: String, config: RequestConfig) {
        // The single-item overloads match the array ones; this one also creates its own Bundle
        // because no metadata is supplied.
        val callbackBundle = Bundle()

        val json = JSONObject()
        // Each property is written under its JsonField name, or under its own name
        for (property in KotlinReflectHelper.propertiesForWrite(RequestConfig::class)) {
            // Same reflective read as the array overloads, so a single-item install and a
            // one-element array install produce the same config JSON.
            val value = property.call(config)
            val name = CommandParams.javaFieldOf(property)?.annotations?.filterIsInstance<JsonField>()
                ?.firstOrNull()?.value ?: property.name
            val returnType = property.returnType
            when {
                returnType == AppUpdaterUtils.typeOf(Boolean::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Int::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(String::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Double::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Long::class) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Boolean::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(String::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Int::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Double::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Long::class)) -> json.put(name, value)
                CallbackHelper.isListProperty(property) -> {
                    val genericReturnType = CommandParams.javaGetterOf(property)?.genericReturnType
                    if (genericReturnType is ParameterizedType) {
                        val elementClass = genericReturnType.actualTypeArguments.first() as Class<*>
                        if (elementClass.isAssignableFrom(String::class.java)) {
                            json.put(name, value)
                        } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                            json.put(name, value)
                        } else {
                            json.put(name, value as List<*>)
                        }
                    }
                }
                value == null -> json.put(name, JSONObject.NULL)
                else -> json.put(name, CommandParams.toJsonValue(value, IgniteHelpers.classOf(property.returnType)))
            }
        }

        callbackBundle.putString("requestConfig", json.toString())

        // The single string is wrapped in a one-element list, so sendRequest gets the same list
        // shape as from the array overloads.
        connection.sendRequest(listOf(data), callbackBundle = callbackBundle)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param data Install data
     * @param callback [IResponseCallback]
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(data: String, callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?, config: RequestConfig) {
        // Creates its own Bundle like the earlier overloads without metadata; the callback is
        // added when sendRequest is called.
        val callbackBundle = Bundle()

        val json = JSONObject()
        // Each property is written under its JsonField name, or under its own name
        for (property in KotlinReflectHelper.propertiesForWrite(RequestConfig::class)) {
            val value = property.call(config)
            val name = CommandParams.javaFieldOf(property)?.annotations?.filterIsInstance<JsonField>()
                ?.firstOrNull()?.value ?: property.name
            val returnType = property.returnType
            when {
                returnType == AppUpdaterUtils.typeOf(Boolean::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Int::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(String::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Double::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Long::class) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Boolean::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(String::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Int::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Double::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Long::class)) -> json.put(name, value)
                CallbackHelper.isListProperty(property) -> {
                    val genericReturnType = CommandParams.javaGetterOf(property)?.genericReturnType
                    if (genericReturnType is ParameterizedType) {
                        val elementClass = genericReturnType.actualTypeArguments.first() as Class<*>
                        if (elementClass.isAssignableFrom(String::class.java)) {
                            json.put(name, value)
                        } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                            json.put(name, value)
                        } else {
                            json.put(name, value as List<*>)
                        }
                    }
                }
                value == null -> json.put(name, JSONObject.NULL)
                else -> json.put(name, CommandParams.toJsonValue(value, IgniteHelpers.classOf(property.returnType)))
            }
        }

        callbackBundle.putString("requestConfig", json.toString())

        // The same call as the array overload with a callback, made with a one-element list.
        connection.sendRequest(listOf(data), callback, callbackBundle)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param data Install data
     * @param callback [IResponseCallback]
     * @param metadata [Bundle] that also receives the serialized config
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        config: RequestConfig
    ) {
        // The caller's metadata receives the config, as in the array overload that takes metadata.
        val json = JSONObject()
        // Each property is written under its JsonField name, or under its own name
        for (property in KotlinReflectHelper.propertiesForWrite(RequestConfig::class)) {
            val value = property.call(config)
            val name = CommandParams.javaFieldOf(property)?.annotations?.filterIsInstance<JsonField>()
                ?.firstOrNull()?.value ?: property.name
            val returnType = property.returnType
            when {
                returnType == AppUpdaterUtils.typeOf(Boolean::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Int::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(String::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Double::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Long::class) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Boolean::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(String::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Int::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Double::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Long::class)) -> json.put(name, value)
                CallbackHelper.isListProperty(property) -> {
                    val genericReturnType = CommandParams.javaGetterOf(property)?.genericReturnType
                    if (genericReturnType is ParameterizedType) {
                        val elementClass = genericReturnType.actualTypeArguments.first() as Class<*>
                        if (elementClass.isAssignableFrom(String::class.java)) {
                            json.put(name, value)
                        } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                            json.put(name, value)
                        } else {
                            json.put(name, value as List<*>)
                        }
                    }
                }
                value == null -> json.put(name, JSONObject.NULL)
                else -> json.put(name, CommandParams.toJsonValue(value, IgniteHelpers.classOf(property.returnType)))
            }
        }

        // Overwrites any "requestConfig" already in metadata, so the caller sees the new value
        // after the call.
        metadata.putString("requestConfig", json.toString())

        // The callback and the caller's metadata are passed in the same positions as in the array
        // form.
        connection.sendRequest(listOf(data), callback, metadata)
    }

    /**
     * Sends an install request with the serialized [RequestConfig]
     * @param data Install data
     * @param callback [IResponseCallback]
     * @param metadata [Bundle] that also receives the serialized config
     * @param action [Bundle]
     * @param config [RequestConfig]
     */
    @Throws(JSONException::class)
    override fun install(
        data: String,
        callback: IResponseCallback<InstallationResponse, InstallationError, InstallationProgress>?,
        metadata: Bundle,
        action: Bundle,
        config: RequestConfig
    ) {
        // The most complete single-item form: metadata gets the config and action is sent
        // unchanged.
        val json = JSONObject()
        // Each property is written under its JsonField name, or under its own name
        for (property in KotlinReflectHelper.propertiesForWrite(RequestConfig::class)) {
            val value = property.call(config)
            val name = CommandParams.javaFieldOf(property)?.annotations?.filterIsInstance<JsonField>()
                ?.firstOrNull()?.value ?: property.name
            val returnType = property.returnType
            when {
                returnType == AppUpdaterUtils.typeOf(Boolean::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Int::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(String::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Double::class) -> json.put(name, value)
                returnType == AppUpdaterUtils.typeOf(Long::class) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Boolean::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(String::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Int::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Double::class)) -> json.put(name, value)
                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Long::class)) -> json.put(name, value)
                CallbackHelper.isListProperty(property) -> {
                    val genericReturnType = CommandParams.javaGetterOf(property)?.genericReturnType
                    if (genericReturnType is ParameterizedType) {
                        val elementClass = genericReturnType.actualTypeArguments.first() as Class<*>
                        if (elementClass.isAssignableFrom(String::class.java)) {
                            json.put(name, value)
                        } else if (elementClass.isAssignableFrom(Int::class.javaObjectType)) {
                            json.put(name, value)
                        } else {
                            json.put(name, value as List<*>)
                        }
                    }
                }
                value == null -> json.put(name, JSONObject.NULL)
                else -> json.put(name, CommandParams.toJsonValue(value, IgniteHelpers.classOf(property.returnType)))
            }
        }

        // The config goes only into metadata, never into action.
        metadata.putString("requestConfig", json.toString())

        // Passes a one-element list with callback, metadata and action, the same order as the
        // array overload with four arguments.
        connection.sendRequest(listOf(data), callback, metadata, action)
    }

    /**
     * Get applications
     * @param callback [IResponseCallback]
     */
    override fun getApplications(callback: IResponseCallback<AppListResponse, Error, Progress>?) {
        // Both Bundles are new and empty, so the connection receives no metadata and no action for
        // this form.
        connection.getApplications(
            callback,
            callbackBundle = Bundle(),
            bundle = Bundle()
        )
    }

    /**
     * Get applications
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     */
    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        // The caller's metadata is passed through; only the action Bundle is a new empty one.
        connection.getApplications(
            callback,
            metadata,
            bundle = Bundle()
        )
    }

    /**
     * Get applications
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     * @param action [Bundle]
     */
    override fun getApplications(
        callback: IResponseCallback<AppListResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        // Every argument passes through unchanged; the two shorter overloads come down to this
        // form with empty Bundles.
        connection.getApplications(
            callback,
            metadata,
            action
        )
    }

    /**
     * Get application details
     * @param data String
     * @param callback [IResponseCallback]
     */
    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?
    ) {
        // data goes first, and both Bundles are new and empty because the caller supplied neither.
        connection.getApplicationDetails(
            data,
            callback,
            callbackBundle = Bundle(),
            bundle = Bundle()
        )
    }

    /**
     * Get application details
     * @param data String
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     */
    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        // The caller's metadata is used; an empty Bundle takes the action position.
        connection.getApplicationDetails(
            data,
            callback,
            metadata,
            bundle = Bundle()
        )
    }

    /**
     * Get application details
     * @param data String
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     * @param action [Bundle]
     */
    override fun getApplicationDetails(
        data: String,
        callback: IResponseCallback<AppDetailsResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        // All four arguments reach the connection unchanged.
        connection.getApplicationDetails(
            data,
            callback,
            metadata,
            action
        )
    }

    /**
     * Returns null when the session is missing or disconnected, or when the task returns no
     * string. A payload that cannot be read as a Version is read as an Error and thrown as
     * IgniteServiceSdkException.
     */
    @Throws(IgniteServiceSdkException::class, JSONException::class)
    override fun version(): Version? {
        // A null session counts as disconnected.
        val isConnected = connection.session?.isConnected ?: false
        if (!isConnected) {
            // A missing connection is only logged; the method then returns null instead of
            // throwing.
            Log.e("[Ignite Services SDK]", "Ignite Service is not connected")
        }

        return if (isConnected) {
            // The task result is cast to String?, and a null result leads straight to the null
            // return further down.
            val result = TypeArgumentResolver.runSafely(null, null, ConnectionTask(connection, 2)) as String?
            if (result != null) {
                // Data.fromJson unwraps the response, and its jsonData holds the payload read
                // below. A failure inside fromJson happens before the try and goes straight to the
                // caller.
                val data = Data.fromJson(result)
                // The payload is read as a Version through its primary constructor; on failure it is read as an error
                try {
                    // A payload that is not a JSON object makes this constructor throw, which
                    // sends control to the Error path in the catch.
                    val json = JSONObject(data.jsonData)
                    // Properties are matched to the primary constructor's parameters by name, so
                    // the arguments come out in parameter order.
                    val properties = KotlinReflectHelper.propertiesForRead(Version::class)
                    val arguments = KotlinReflectHelper.primaryConstructorOf(Version::class)?.parameters?.map { parameter ->
                        val property = properties.firstOrNull { it.name == parameter.name }
                        val value: Any? = if (property != null) {
                            val name = CommandParams.javaFieldOf(property)?.annotations?.filterIsInstance<JsonField>()
                                ?.firstOrNull()?.value ?: property.name
                            val returnType = property.returnType
                            when {
                                // Non-null scalars are read with the strict getters, which throw
                                // JSONException for a missing key or a wrong type; that also sends
                                // control to the Error path.
                                returnType == AppUpdaterUtils.typeOf(Boolean::class) -> json.getBoolean(name)
                                returnType == AppUpdaterUtils.typeOf(Int::class) -> json.getInt(name)
                                returnType == AppUpdaterUtils.typeOf(String::class) -> json.getString(name)
                                returnType == AppUpdaterUtils.typeOf(Double::class) -> json.getDouble(name)
                                returnType == AppUpdaterUtils.typeOf(Long::class) -> json.getLong(name)
                                // Nullable scalars are read through CommandParams helpers, one per
                                // type, using the same key name as above.
                                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(String::class)) ->
                                    CommandParams.getNullableString(json, name)
                                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Int::class)) ->
                                    CommandParams.getNullableInt(json, name)
                                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Double::class)) ->
                                    CommandParams.getNullableDouble(json, name)
                                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Long::class)) ->
                                    CommandParams.getNullableLong(json, name)
                                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Boolean::class)) ->
                                    CommandParams.getNullableBoolean(json, name)
                                // Here a property counts as a list when its return class accepts a
                                // List. That is also true for Collection, Iterable or Any, so an
                                // Any property takes this branch. The Error path below uses
                                // CallbackHelper.isListProperty instead.
                                KotlinReflectHelper.javaClassOf(IgniteHelpers.classOf(property.returnType)).isAssignableFrom(List::class.java) -> {
                                    val genericReturnType = CommandParams.javaGetterOf(property)?.genericReturnType
                                    if (genericReturnType is ParameterizedType) {
                                        val elementClass = genericReturnType.actualTypeArguments.first() as Class<*>
                                        when {
                                            // String, Int and Long lists have their own readers;
                                            // elements of any other class are parsed one JSON
                                            // object at a time.
                                            elementClass.isAssignableFrom(String::class.java) -> CommandParams.getStringList(json, name)
                                            elementClass.isAssignableFrom(Int::class.javaObjectType) -> CommandParams.getIntList(json, name)
                                            elementClass.isAssignableFrom(Long::class.javaObjectType) -> CommandParams.getLongList(json, name)
                                            else -> {
                                                val items = ArrayList<Any?>()
                                                // optJSONArray returns null for a missing key or a
                                                // value that is not an array, and the parameter then
                                                // gets null, not an empty list.
                                                val array = json.optJSONArray(name)
                                                if (array == null) {
                                                    null
                                                } else {
                                                    // Each element has to be a JSON object; an array of
                                                    // two objects adds two parsed instances in array
                                                    // order. An element that is not an object makes
                                                    // getJSONObject throw.
                                                    for (index in 0 until array.length()) {
                                                        items.add(
                                                            CommandParams.parseJson(
                                                                array.getJSONObject(index).toString(),
                                                                KotlinReflectHelper.kotlinClassOf(elementClass)
                                                            )
                                                        )
                                                    }
                                                    items
                                                }
                                            }
                                        }
                                    } else {
                                        // Without a parameterized getter type the element class
                                        // cannot be found, so the value is null.
                                        null
                                    }
                                }
                                // isNull is true both for a missing key and for an explicit JSON
                                // null. Any other value has to be a JSON object, which
                                // CommandParams.parseJson converts to the property's class.
                                json.isNull(name) -> null
                                else -> CommandParams.parseJson(json.getJSONObject(name).toString(), IgniteHelpers.classOf(property.returnType))
                            }
                        } else {
                            // A parameter without a property of the same name gets null. If that
                            // parameter is non-null, the constructor call fails, and the failure
                            // is caught and leads to the Error path.
                            null
                        }
                        value
                    }?.toTypedArray()
                    // If Version has no primary constructor, constructor is null and the elvis
                    // throws JSONException. This still happens inside the try, so it also leads to
                    // the Error path.
                    val constructor = KotlinReflectHelper.primaryConstructorOf(Version::class)
                    constructor?.call(*(arguments ?: emptyArray())) as Version?
                        ?: throw JSONException("Unable to parse json")
                } catch (exception: Exception) {
                    // The same jsonData is parsed again, this time as an Error, with the same
                    // rules. An exception here is not caught and leaves version() directly.
                    val json = JSONObject(data.jsonData)
                    // Error's readable properties and primary constructor take the place of
                    // Version's; reading follows the Version path except for how lists are
                    // detected.
                    val properties = KotlinReflectHelper.propertiesForRead(
                        com.welsavel.ignite.cl.aidl.client.models.error.Error::class
                    )
                    val arguments = KotlinReflectHelper.primaryConstructorOf(
                        com.welsavel.ignite.cl.aidl.client.models.error.Error::class
                    )?.parameters?.map { parameter ->
                        val property = properties.firstOrNull { it.name == parameter.name }
                        val value: Any? = if (property != null) {
                            val name = CommandParams.javaFieldOf(property)?.annotations?.filterIsInstance<JsonField>()
                                ?.firstOrNull()?.value ?: property.name
                            val returnType = property.returnType
                            when {
                                returnType == AppUpdaterUtils.typeOf(Boolean::class) -> json.getBoolean(name)
                                returnType == AppUpdaterUtils.typeOf(Int::class) -> json.getInt(name)
                                returnType == AppUpdaterUtils.typeOf(String::class) -> json.getString(name)
                                returnType == AppUpdaterUtils.typeOf(Double::class) -> json.getDouble(name)
                                returnType == AppUpdaterUtils.typeOf(Long::class) -> json.getLong(name)
                                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(String::class)) ->
                                    CommandParams.getNullableString(json, name)
                                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Int::class)) ->
                                    CommandParams.getNullableInt(json, name)
                                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Double::class)) ->
                                    CommandParams.getNullableDouble(json, name)
                                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Long::class)) ->
                                    CommandParams.getNullableLong(json, name)
                                returnType == ArrayElementSetter.nullableTypeOf(AppUpdaterUtils.typeOf(Boolean::class)) ->
                                    CommandParams.getNullableBoolean(json, name)
                                // Lists here are detected with CallbackHelper.isListProperty, the
                                // same check the install overloads use.
                                CallbackHelper.isListProperty(property) -> {
                                    val genericReturnType = CommandParams.javaGetterOf(property)?.genericReturnType
                                    if (genericReturnType is ParameterizedType) {
                                        val elementClass = genericReturnType.actualTypeArguments.first() as Class<*>
                                        when {
                                            elementClass.isAssignableFrom(String::class.java) -> CommandParams.getStringList(json, name)
                                            elementClass.isAssignableFrom(Int::class.javaObjectType) -> CommandParams.getIntList(json, name)
                                            elementClass.isAssignableFrom(Long::class.javaObjectType) -> CommandParams.getLongList(json, name)
                                            else -> {
                                                val items = ArrayList<Any?>()
                                                // A missing value or a value that is not an array
                                                // gives null for the parameter.
                                                val array = json.optJSONArray(name)
                                                if (array == null) {
                                                    null
                                                } else {
                                                    for (index in 0 until array.length()) {
                                                        items.add(
                                                            CommandParams.parseJson(
                                                                array.getJSONObject(index).toString(),
                                                                KotlinReflectHelper.kotlinClassOf(elementClass)
                                                            )
                                                        )
                                                    }
                                                    items
                                                }
                                            }
                                        }
                                    } else {
                                        null
                                    }
                                }
                                // A missing or null key gives null; any other value has to be a
                                // JSON object.
                                json.isNull(name) -> null
                                else -> CommandParams.parseJson(json.getJSONObject(name).toString(), IgniteHelpers.classOf(property.returnType))
                            }
                        } else {
                            null
                        }
                        value
                    }?.toTypedArray()
                    val constructor = KotlinReflectHelper.primaryConstructorOf(
                        com.welsavel.ignite.cl.aidl.client.models.error.Error::class
                    )
                    // A null constructor again becomes a JSONException, which now leaves the catch
                    // and reaches the caller.
                    val error = constructor?.call(*(arguments ?: emptyArray()))
                        as com.welsavel.ignite.cl.aidl.client.models.error.Error?
                        ?: throw JSONException("Unable to parse json")

                    // An Error built this way is always thrown. Its code and message are joined
                    // with " - ", so code 1 with message "busy" gives "1 - busy".
                    throw IgniteServiceSdkException("${error.code} - ${error.message}")
                }
            } else {
                // If the task returned no string, the result is null.
                null
            }
        } else {
            // A disconnected session gives null, after the log above.
            null
        }
    }

    /**
     * Cancel Task
     * @param taskId Id of the task
     * @param metadata Bundle [Bundle]
     */
    override fun cancelTask(taskId: String, metadata: Bundle) {
        // Cancelling uses the connection's own cancel endpoint; the request combines the task id
        // with the caller's metadata.
        val endpoint = connection.cancelTaskEndpoint
        val request = CancelRequest(taskId, metadata)
        // A null session counts as not connected and is passed as such to checkPreconditions,
        // which decides whether the call goes ahead.
        val connected = endpoint.session?.isConnected ?: false
        // The check receives the connected flag, metadata, task id and a label for its messages.
        // When it returns false nothing is sent and the caller gets no signal.
        if (endpoint.checkPreconditions(connected, metadata, taskId = taskId, methodName = "cancelTask():") && taskId != null) {
            // The work runs through runSafely with Unit and the endpoint's logger. Here the
            // request comes before the task id, while getTaskInfo passes the task id first.
            TypeArgumentResolver.runSafely(Unit, endpoint.logger, InstallTaskLambda(endpoint, request, taskId, 2))
        }
    }

    /**
     * Get Task Info
     * @param taskId Id of the task
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     */
    override fun getTaskInfo(
        taskId: String,
        callback: IResponseCallback<TaskInfoResponse, Error, Progress>?,
        metadata: Bundle
    ) {
        // Task info has its own endpoint. Unlike cancelTask, the callback is part of the request
        // and is also given to the precondition check.
        val endpoint = connection.taskInfoEndpoint
        val request = TaskInfoRequest(taskId, callback, metadata)
        val connected = endpoint.session?.isConnected ?: false
        if (endpoint.checkPreconditions(connected, metadata, callback, taskId, "getTaskInfo():") && taskId != null) {
            // Runs only after the precondition check accepts the call, with the task id before the
            // request in the lambda's arguments.
            TypeArgumentResolver.runSafely(Unit, endpoint.logger, InstallTaskLambda(endpoint, taskId, request, 3))
        }
    }


    /**
     * Get Inventory
     * @param callback [IResponseCallback]
     * @param metadata Bundle [Bundle]
     * @param action Bundle [Bundle]
     */
    override fun getInventory(
        callback: IResponseCallback<AppsPackagesResponse, Error, Progress>?,
        metadata: Bundle,
        action: Bundle
    ) {
        // Inventory needs no task id; metadata, action and callback all go into the request.
        val endpoint = connection.inventoryEndpoint
        val request = InventoryRequest(callback, metadata, action)
        val connected = endpoint.session?.isConnected ?: false
        // If the preconditions fail, the method returns early and nothing is dispatched.
        if (!endpoint.checkPreconditions(connected, metadata, callback, methodName = "getInventory():")) {
            return
        }
        // CaseDispatchLambda is also used by getProperty and performAction, each with its own
        // leading number; keep each number with its own endpoint.
        TypeArgumentResolver.runSafely(Unit, endpoint.logger, CaseDispatchLambda(21, endpoint, request))
    }

    /**
     * Get Property
     * @param data Requested property
     * @param metadata Bundle [Bundle]
     * @param action Bundle [Bundle]
     * @param callback [IResponseCallback]
     */
    override fun getProperty(
        data: String,
        metadata: Bundle,
        action: Bundle,
        callback: IResponseCallback<PropertiesResponse, Error, Progress>?
    ) {
        // Property lookups use the property endpoint, and data names the property being asked for.
        val endpoint = connection.propertyEndpoint
        val request = RequestParams(data, metadata, action, callback)
        val service = endpoint.service
        val logger = endpoint.logger
        val session = endpoint.session
        // If the endpoint has neither a service nor a session, the call ends at once: a log at
        // level 2 and an Error with code 1 for the callback, with no precondition check.
        if (service == null && session == null) {
            logger?.log("DefaultPropertyEndpoint: Requested method not available in this version", 2)
            // With a null callback the error is only logged.
            callback?.onError(
                com.welsavel.ignite.cl.aidl.client.models.error.Error(
                    1,
                    "Requested method not available in this version",
                    null,
                    null
                )
            )
        } else if (endpoint.checkPreconditions(
                session != null && session.isConnected,
                metadata,
                callback,
                methodName = "getProperties():"
            )
        ) {
            // Reached only when checkPreconditions accepted a non-null, connected session together
            // with the metadata.
            TypeArgumentResolver.runSafely(Unit, logger, CaseDispatchLambda(18, endpoint, request))
        }
    }

    /**
     * Follows the same steps as getProperty: an endpoint that is unavailable answers the callback
     * with Error code 1, otherwise the preconditions decide whether the dispatch runs.
     */
    override fun performAction(packageName: String, actionType: String, metadata: Bundle, callback: IResponseCallback<PerformActionResponse, Error, Progress>?) {
        val endpoint = connection.performActionEndpoint
        // The request carries the package name, action type, metadata and callback to the
        // dispatcher.
        val request = PerformActionRequest(packageName, actionType, metadata, callback)
        val service = endpoint.service
        val logger = endpoint.logger
        val session = endpoint.session
        if (service == null && session == null) {
            logger?.log("DefaultPerformActionEndpoint: Requested method not available in this version", 2)
            callback?.onError(
                com.welsavel.ignite.cl.aidl.client.models.error.Error(
                    1,
                    "Requested method not available in this version",
                    null,
                    null
                )
            )
        } else {
            // A null session counts as disconnected here too.
            val connected = session?.isConnected ?: false
            val versionBundle = Bundle()
            versionBundle.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "4.1.7")
            // The precondition check receives a new empty Bundle; the caller's metadata reaches
            // the dispatch only inside request.
            if (endpoint.checkPreconditions(connected, Bundle(), callback, methodName = "performAction():")) {
                TypeArgumentResolver.runSafely(Unit, logger, CaseDispatchLambda(22, endpoint, request))
            }
        }
    }

    /**
     * Check if the client is connected to the service
     * @return Boolean true if connected|false not
     */
    override fun isConnected(): Boolean {
        // Reads the current session each time; a null session reports false.
        return connection.session?.isConnected ?: false
    }

    /**
     * Passes a message to the connection's logger, but only when this app and the package returned
     * by IgniteHelpers.servicePackage share at least one signing signature; in every other case it
     * returns without logging.
     */
    override fun log(message: String) {
        val context: Context = connection.context
        // A null package means nothing is logged at all.
        val currentAppPackage: String? = IgniteHelpers.servicePackage(context)

        // The log is only forwarded when both packages share a signature
        if (currentAppPackage != null) {
            try {
                // A null signature array for either package also ends the call without logging.
                val currentAppSignatures: Array<Signature> = IgniteHelpers.signatures(context, context.packageName) ?: return
                val callingAppSignatures: Array<Signature> = IgniteHelpers.signatures(context, currentAppPackage) ?: return

                // One matching pair is enough: signatures {A, B} and {C, B} share B, so the
                // message is sent; {A} and {C} share none, so it is dropped.
                if (!currentAppSignatures.any { sig -> callingAppSignatures.any { sig == it } }) {
                    return
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                // If the PackageManager cannot find a package, the message is dropped and no
                // exception is raised.
                return
            }

            try {
                // A null logger skips the call; otherwise the message is logged at level 1.
                connection.logger?.log(message, 1)
            } catch (excpetion: RemoteException) {
                // A RemoteException from the remote logger is logged on the device and not
                // rethrown, so log() never fails the caller because of it.
                Log.e("[Ignite Svc Cxn API]", "Failed to send log to Ignite", excpetion)
            }
        }
    }

    /**
     * Disconnect from service
     * @param callback [IConnectionCallback]
     */
    override fun disconnect(callback: IConnectionCallback?) {
        // Disconnecting is handed to the connection unchanged; the callback may be null.
        connection.disconnect(callback)
    }

    /**
     * Establish connection to service
     * @param callback [IConnectionCallback]
     */
    override fun connect(callback: IConnectionCallback) {
        // Connecting needs a non-null callback, which is passed to the connection unchanged.
        connection.connect(callback)
    }
}
