/*
 * Turns a JSON version response into an AppConfig by building its service components in a fixed
 * order. create unwraps the response and fills AIDLVersion's primary constructor by reflection
 * from the inner JSON. It then maps the advertised features to feature factories and lets
 * ConfigInit act on a ComponentsConfig of per-component settings. From those settings it builds
 * the logger first, then a single connection that takes the logger, then each request component
 * with that same connection and logger. Finally it stores all of them in the returned AppConfig.
 */
package app.config

import android.content.Context
import annotations.JsonField
import com.welsavel.ignite.cl.aidl.internal.models.AIDLVersion
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import config.ActionRequestConfig
import config.AppConfig
import config.ApplicationDetailConfig
import config.ApplicationsConfig
import config.ComponentsConfig
import config.InstallProgressConfig
import config.InstallRequestConfig
import config.InventoryConfig
import config.LoggerConfig
import config.PropertyConfig
import config.RequestParamsConfig
import config.TaskRecordsConfig
import features.EighthFeatureFactory
import features.FifthFeatureFactory
import features.FirstFeatureFactory
import features.FourthFeatureFactory
import features.NinthFeatureFactory
import features.SdkFeature
import features.SecondFeatureFactory
import features.SeventhFeatureFactory
import features.SixthFeatureFactory
import features.TenthFeatureFactory
import features.ThirdFeatureFactory
import helpers.CallbackHelper
import ignite.install.InstallController
import install.InstallControllerV2
import app.proxy.reflection.CommandParams
import mapping.JsonListReader
import org.json.JSONException
import org.json.JSONObject
import params.ActionRequestParams
import params.ApplicationDetailParams
import params.ApplicationsParams
import params.InstallProgressParams
import params.InstallRequestParams
import params.InventoryParams
import params.LoggerParams
import params.PropertyParams
import params.RequestParams
import params.TaskRecordsParams
import parsing.JsonValueParser
import request.RequestContext
import ignite.services.request.ServiceRequest
import ignite.session.IgniteConnection
import app.core.TypeArgumentResolver
import java.lang.ref.WeakReference
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.typeOf

class ConnectConfigBuilder {

    /**
     * JSONException comes from invalid JSON, from a strict getter on a missing or mistyped key, or
     * from AIDLVersion having no primary constructor.
     */
    @Throws(JSONException::class)
    fun create(api: Api, versionResponseString: String, context: Context,
          connectCallback: ServiceConnectionClient, clientId: String?, clientSecret: String): AppConfig {

        val version = Data.fromJson(versionResponseString)
        // jsonData is a second JSON document nested in the response, and it is parsed again on its
        // own.
        val configJson = version.jsonData
        val jsonObject = JSONObject(configJson)

        // Reads one JSON value for each primary constructor parameter of AIDLVersion.
        val properties = AIDLVersion::class.memberProperties
        // The list follows constructor parameter order, so the spread call below can pass it by
        // position; a parameter with no property of the same name becomes null.
        val transformer = AIDLVersion::class.primaryConstructor?.parameters?.map { p ->
            val param = properties.find { it.name == p.name }
            param?.let {
                // The JSON key defaults to the property name; the first JsonField annotation on
                // the accessible member replaces it when its value is non-null.
                var name = it.name
                CommandParams.accessibleOf(param)
                    ?.annotations
                    ?.mapNotNull { if (it is JsonField) it else null }
                    ?.firstOrNull()
                    ?.let {
                        name = it.value ?: name
                    }
                val type = it.returnType

                // Types are compared exactly, so Int and Int? never share a branch: non-null types
                // use the strict JSONObject getters, which throw when the key is absent, and
                // nullable types use the CommandParams opt helpers.
                when {
                    type == typeOf<Boolean>() -> jsonObject.getBoolean(name)
                    type == typeOf<Int>() -> jsonObject.getInt(name)
                    type == typeOf<String>() -> jsonObject.getString(name)
                    type == typeOf<Double>() -> jsonObject.getDouble(name)
                    type == typeOf<Long>() -> jsonObject.getLong(name)
                    type == typeOf<String?>() -> CommandParams.optStringOrNull(jsonObject, name)
                    type == typeOf<Int?>() -> CommandParams.optIntOrNull(jsonObject, name)
                    type == typeOf<Double?>() -> CommandParams.optDoubleOrNull(jsonObject, name)
                    type == typeOf<Long?>() -> CommandParams.optLongOrNull(jsonObject, name)
                    type == typeOf<Boolean?>() -> CommandParams.optBooleanOrNull(jsonObject, name)
                    // For a list, the element type comes from the getter's generic return type; a
                    // missing getter or a type without type arguments gives null.
                    CallbackHelper.isList(param) -> {
                        val result = CommandParams.getterOf(param)?.let {
                            val value = if (it.genericReturnType != null)
                                it.genericReturnType else null

                            if(value !is ParameterizedType) null
                            else {
                                val genericType = TypeArgumentResolver.firstTypeArgument(value) as Class<*>

                                when {
                                    // isAssignableFrom also matches supertypes, so an element type
                                    // such as Any or CharSequence takes the string-list path as
                                    // well.
                                    genericType.isAssignableFrom(String::class.java) -> CommandParams.optStringList(jsonObject, name)
                                    genericType.isAssignableFrom(Int::class.javaObjectType) -> CommandParams.optIntList(jsonObject, name)
                                    genericType.isAssignableFrom(Long::class.javaObjectType) -> CommandParams.optLongList(jsonObject, name)
                                    else -> {
                                        val newValue = ArrayList<Any?>()

                                        // A missing or non-array key leaves array null, so the
                                        // list value is null rather than empty.
                                        val array = jsonObject.optJSONArray(name)
                                        array?.let {
                                            val length = array.length()
                                            var i = 0
                                            while (i < length) {
                                                // Each element must be a JSON object, because
                                                // getJSONObject throws otherwise; readElement gets
                                                // its text and index and returns the next index, so
                                                // readElement decides how far the loop advances.
                                                i = JsonListReader.readElement(genericType,
                                                    array.getJSONObject(i).toString(), newValue, i)
                                            }
                                            newValue
                                        }
                                    }
                                }
                            }
                        }


                        result
                    }
                    else -> {
                        // Any other type is read as a nested object; isNull is true for both a
                        // missing key and JSON null, and either case gives null.
                        if (jsonObject.isNull(name)) null
                        else {
                            val jsonString = jsonObject.getJSONObject(name).toString()

                            JsonValueParser.parse(param, jsonString)
                        }
                    }
                }
            }

        }?.toTypedArray()
        // A null transformer, meaning AIDLVersion has no primary constructor, skips the call and
        // ends in the JSONException below.
        val aidlVersion =
            AIDLVersion::class.primaryConstructor?.call(*(transformer ?: arrayOf()))
                ?: throw JSONException("Unable to parse json")

        // A null features list leaves featuresList null. An unknown type name makes valueOf throw
        // IllegalArgumentException, which is mapped to null and then removed by filterNotNull.
        val featuresList = aidlVersion.features?.map { feature ->
            fun getFeature() = try {
                SdkFeature.valueOf(feature.type)
            } catch (e: IllegalArgumentException) {
                null
            }

            val featureConfig = getFeature()?.let { sdkFeature ->
                when (sdkFeature.ordinal) {
                    0 -> FirstFeatureFactory(feature.versionCode, feature.description)
                    1 -> SecondFeatureFactory(feature.versionCode, feature.description)
                    2 -> ThirdFeatureFactory(feature.versionCode, feature.description)
                    3 -> FourthFeatureFactory(feature.versionCode, feature.description)
                    4 -> FifthFeatureFactory(feature.versionCode, feature.description)
                    5 -> SixthFeatureFactory(feature.versionCode, feature.description)
                    6 -> SeventhFeatureFactory(feature.versionCode, feature.description)
                    7 -> EighthFeatureFactory(feature.versionCode, feature.description)
                    8 -> NinthFeatureFactory(feature.versionCode, feature.description)
                    9 -> TenthFeatureFactory(feature.versionCode, feature.description)
                    else -> throw NoWhenBranchMatchedException()
                }
            }

            featureConfig
        }?.filterNotNull()

        // ConfigInit receives this builder, the parsed features and the caller's connection
        // inputs; it is invoked on components below, before any config field is read.
        val builder = ConfigInit(this, featuresList, api, context, connectCallback, clientId, clientSecret)

        // Every slot gets a fresh config object before builder.invoke, because the code below
        // reads each slot's api, versions and credentials directly.
        val components = ComponentsConfig()
        components.logger = LoggerConfig()
        components.requestParams = RequestParamsConfig()
        components.taskRecords = TaskRecordsConfig()
        components.inventory = InventoryConfig()
        components.applications = ApplicationsConfig()
        components.installProgress = InstallProgressConfig()
        components.installRequest = InstallRequestConfig()
        components.actionRequest = ActionRequestConfig()
        components.property = PropertyConfig()
        components.applicationDetail = ApplicationDetailConfig()
        builder.invoke(components)

        val loggerConfig = components.logger
        val loggerApi = loggerConfig.api
        LoggerParams(loggerApi)
        val logger = if (loggerConfig.serviceVersion > 1 && loggerConfig.sdkVersion > 1)
            IgniteLogger(loggerApi, 14)
        else
            IgniteLogger(loggerApi, 14)

        val requestParamsConfig = components.requestParams
        val requestApi = requestParamsConfig.api
        val requestContext = requestParamsConfig.context
        val requestCallback = requestParamsConfig.connectCallback
        val requestClientId = requestParamsConfig.clientId
        val requestClientSecret = requestParamsConfig.clientSecret
        RequestParams(logger, requestApi, requestContext, requestCallback, requestClientId, requestClientSecret)
        // The context and callback are held through WeakReference, so the connection does not keep
        // them alive on its own.
        val connection = if (requestParamsConfig.serviceVersion > 1 && requestParamsConfig.sdkVersion > 1) {
            IgniteConnection(
                logger,
                requestApi,
                WeakReference(requestContext),
                WeakReference(requestCallback),
                requestClientId,
                requestClientSecret
            )
        } else {
            IgniteConnection(
                logger,
                requestApi,
                WeakReference(requestContext),
                WeakReference(requestCallback),
                requestClientId,
                requestClientSecret
            )
        }

        // Every component from here on shares the one connection and logger built above; building
        // them out of this order would leave those arguments unset.
        val taskRecordsConfig = components.taskRecords
        val taskRecordsApi = taskRecordsConfig.api
        TaskRecordsParams(taskRecordsApi, connection, logger)
        val taskRecords = if (taskRecordsConfig.serviceVersion > 1 && taskRecordsConfig.sdkVersion > 1)
            RequestContext(taskRecordsApi, connection, logger)
        else
            RequestContext(taskRecordsApi, connection, logger)

        val inventoryConfig = components.inventory
        val inventoryApi = inventoryConfig.api
        InventoryParams(inventoryApi, connection, logger)
        val inventory = if (inventoryConfig.serviceVersion > 1 && inventoryConfig.sdkVersion > 1)
            RequestContext(inventoryApi, connection, logger)
        else
            RequestContext(inventoryApi, connection, logger)

        val applicationDetailConfig = components.applicationDetail
        val applicationDetailApi = applicationDetailConfig.api
        ApplicationDetailParams(applicationDetailApi, connection, logger)
        val applicationDetail = if (applicationDetailConfig.serviceVersion > 1 && applicationDetailConfig.sdkVersion > 1)
            RequestContext(applicationDetailApi, connection, logger)
        else
            RequestContext(applicationDetailApi, connection, logger)

        val applicationsConfig = components.applications
        val applicationsApi = applicationsConfig.api
        ApplicationsParams(applicationsApi, connection, logger)
        val applications = if (applicationsConfig.serviceVersion > 1 && applicationsConfig.sdkVersion > 1)
            RequestContext(applicationsApi, connection, logger)
        else
            RequestContext(applicationsApi, connection, logger)

        val installProgressConfig = components.installProgress
        val installProgressApi = installProgressConfig.api
        val installProgressVersion = installProgressConfig.serviceVersion
        InstallProgressParams(installProgressApi, connection, logger)
        // The service version is both checked here and passed to ServiceRequest.
        val installProgress = if (installProgressVersion > 1 && installProgressConfig.sdkVersion > 1) {
            ServiceRequest(installProgressApi, logger, connection, installProgressVersion, 8)
        } else {
            ServiceRequest(installProgressApi, logger, connection, installProgressVersion, 8)
        }

        val installRequestConfig = components.installRequest
        val installRequestApi = installRequestConfig.api
        val installServiceVersion = installRequestConfig.serviceVersion
        val installSdkVersion = installRequestConfig.sdkVersion
        InstallRequestParams(installRequestApi, connection, logger)
        // InstallControllerV2 is chosen only when both versions are at least 2. For example,
        // service 2 with sdk 3 gives V2, while service 1 with sdk 5 falls back to
        // InstallController.
        val installRequest: InstallController = if (installServiceVersion > 1 && installSdkVersion > 1) {
            if (installServiceVersion >= 2 && installSdkVersion >= 2)
                InstallControllerV2(installRequestApi, connection, logger)
            else
                InstallController(installRequestApi, logger, connection, 8)
        } else {
            InstallController(installRequestApi, logger, connection, 8)
        }

        val actionRequestConfig = components.actionRequest
        val actionRequestApi = actionRequestConfig.api
        ActionRequestParams(actionRequestApi, connection, logger)
        // actionRequest and property use >= 1 instead of > 1. With service 1 and sdk 1 they get a
        // live context; with either version at 0 they get a RequestContext with null api and
        // connection.
        val actionRequest = if (actionRequestConfig.serviceVersion >= 1 && actionRequestConfig.sdkVersion >= 1)
            RequestContext(actionRequestApi, connection, logger)
        else
            RequestContext(null, null, logger)

        val propertyConfig = components.property
        val propertyApi = propertyConfig.api
        PropertyParams(propertyApi, connection, logger)
        val property = if (propertyConfig.serviceVersion >= 1 && propertyConfig.sdkVersion >= 1)
            RequestContext(propertyApi, connection, logger)
        else
            RequestContext(null, null, logger)

        // The logger is stored as args and the connection as requestParamsBuilder; each other
        // field takes the component of the matching name.
        return AppConfig().apply {
            args = logger
            requestParamsBuilder = connection
            taskRecordsBuilder = taskRecords
            inventoryBuilder = inventory
            applicationDetailBuilder = applicationDetail
            applicationsBuilder = applications
            installProgressBuilder = installProgress
            installRequestBuilder = installRequest
            actionRequestBuilder = actionRequest
            propertyBuilder = property
        }
    }
}
