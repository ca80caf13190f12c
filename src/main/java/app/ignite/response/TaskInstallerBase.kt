/*
 * Turns JSON strings arriving on a result callback into typed error and task-info objects and
 * forwards them toward a response callback. Each deliver method builds its object reflectively: it
 * walks the primary constructor's parameters, finds the property of the same name, reads the JSON
 * key named by a JsonField annotation or else the property name, and picks a reader from the
 * property's declared type. Errors then pass through handleError, which chooses one of two
 * runnables using a flag fixed per instance, while task info and final responses are handed to
 * MainThread.post. Null input is ignored, and an object that cannot be built raises JSONException.
 */
package app.ignite.response

import app.core.CommandCompleteListener
import app.core.TypeArgumentResolver
import app.dispatch2.CaseDispatchLambda
import app.dispatch2.CommandCompleteRunnable
import app.session.commands.CommandStatus
import app.util.CommonHelpers
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.service.ResultCallback
import io.sentry.config.MainThread
import json.JsonObjectFactory
import org.json.JSONException
import org.json.JSONObject
import app.reflection.ArrayElementSetter
import app.json.JsonField
import callbacks.CallbackHelper
import java.lang.reflect.ParameterizedType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaGetter
import kotlin.reflect.typeOf

/**
 * handledErrorsEnabled is set once at construction and is the only state an instance holds;
 * handleError reads it to decide whether code 14 may take the separate handled path.
 */
abstract class TaskInstallerBase(
    private val handledErrorsEnabled: Boolean
) : ResultCallback() {

    /**
     * The warning, info, debug and verbose notifications have empty bodies, so messages at these
     * levels are dropped here and never reach any listener or response callback.
     */
    override fun onWarning(message: String?) {
    }

    override fun onInfo(message: String?) {
    }

    override fun onDebug(message: String?) {
    }

    override fun onVerbose(message: String?) {
    }

    /**
     * Runs exactly one of the two actions. handledAction runs only when the flag is on and the
     * error code is 14, and every other case runs usualAction. For example, flag on with code 7
     * runs usualAction, and flag off with code 14 also runs usualAction.
     */
    fun handleError(
        error: Error,
        usualAction: () -> Any?,
        handledAction: () -> Any?,
    ) {
        if (handledErrorsEnabled) {
            if (error.code == 14) {
                handledAction()
            } else {
                usualAction()
            }
        } else {
            usualAction()
        }
    }

    /**
     * Parses an error payload, attaches its task id and routes it through handleError.
     * Data.fromJson unwraps the outer JSON, and the error fields are read from its jsonData string
     * rather than from data itself. A null data returns at once, so neither the response callback
     * nor the listener is told anything.
     */
    fun deliverError(
        data: String?,
        commandCompleteListener: CommandCompleteListener,
        callback: IResponseCallback<Any?, Any?, Any?>?
    ) {
        if (data == null) {
            return
        }

        val installData = Data.fromJson(data)

        val errorJsonObject = JSONObject(installData.jsonData)
        val properties = Error::class.memberProperties
        // Constructor arguments are read from the JSON by matching parameters to properties
        val arguments = Error::class.primaryConstructor?.parameters?.map { parameter ->
            val property = properties.find { it.name == parameter.name }
            if (property != null) {
                // The annotated JSON key takes precedence over the property name
                val name = property.javaField?.annotations
                    ?.filterIsInstance<JsonField>()
                    ?.firstOrNull()?.value ?: property.name
                val returnType = property.returnType
                when {
                    // Required scalars use the throwing getters of JSONObject, so a missing key or
                    // a value of the wrong kind raises JSONException and aborts the whole delivery
                    // before any callback runs.
                    returnType == typeOf<Boolean>() -> errorJsonObject.getBoolean(name)
                    returnType == typeOf<Int>() -> errorJsonObject.getInt(name)
                    returnType == typeOf<String>() -> errorJsonObject.getString(name)
                    returnType == typeOf<Double>() -> errorJsonObject.getDouble(name)
                    returnType == typeOf<Long>() -> errorJsonObject.getLong(name)
                    // Nullable scalars go through the CommonHelpers opt readers instead; the
                    // checks are exact type matches, so Int and Int? take different branches.
                    returnType == typeOf<String?>() -> CommonHelpers.optNullableString(errorJsonObject, name)
                    returnType == typeOf<Int?>() -> CommonHelpers.optNullableInt(errorJsonObject, name)
                    returnType == typeOf<Double?>() -> CommonHelpers.optNullableDouble(errorJsonObject, name)
                    returnType == typeOf<Long?>() -> CommonHelpers.optNullableLong(errorJsonObject, name)
                    returnType == typeOf<Boolean?>() -> CommonHelpers.optNullableBoolean(errorJsonObject, name)
                    // For a list property the element class comes from the getter's generic return
                    // type, and a getter that is missing or not parameterized gives null for the
                    // whole list.
                    CallbackHelper.isList(property) -> {
                        val genericReturnType = property.javaGetter?.genericReturnType
                        if (genericReturnType is ParameterizedType) {
                            // If TypeArgumentResolver returns anything other than a Class, this
                            // cast throws ClassCastException and the delivery fails.
                            val elementClass = TypeArgumentResolver.resolve(genericReturnType) as Class<*>
                            when {
                                // The test is elementClass.isAssignableFrom(String), so an element
                                // type of String or of any supertype of it, such as CharSequence,
                                // is read as a string list.
                                elementClass.isAssignableFrom(String::class.java) ->
                                    CommonHelpers.optStringList(errorJsonObject, name)
                                elementClass.isAssignableFrom(Int::class.javaObjectType) ->
                                    CommonHelpers.optIntList(errorJsonObject, name)
                                elementClass.isAssignableFrom(Long::class.javaObjectType) ->
                                    CommonHelpers.optLongList(errorJsonObject, name)
                                else -> {
                                    // Other element types are parsed one JSON object at a time by
                                    // ArrayElementSetter, which gets the current index and returns
                                    // the index the loop continues from; the loop ends only once
                                    // that returned index reaches the array length. Every element
                                    // must be a JSON object, because getJSONObject throws for any
                                    // other value.
                                    val list = ArrayList<Any?>()
                                    // optJSONArray gives null for a missing key or a non-array
                                    // value, and in that case the property receives null rather
                                    // than an empty list.
                                    val array = errorJsonObject.optJSONArray(name)
                                    if (array != null) {
                                        val length = array.length()
                                        var i = 0
                                        while (i < length) {
                                            i = ArrayElementSetter.addParsed(
                                                elementClass,
                                                array.getJSONObject(i).toString(),
                                                list,
                                                i
                                            )
                                        }
                                        list
                                    } else {
                                        null
                                    }
                                }
                            }
                        } else {
                            null
                        }
                    }
                    // Any other type is treated as a nested object: a present, non-null value must
                    // be a JSON object and is converted by JsonObjectFactory for this property,
                    // while a missing key or JSON null gives null.
                    !errorJsonObject.isNull(name) ->
                        JsonObjectFactory.fromProperty(property, errorJsonObject.getJSONObject(name).toString())
                    else -> null
                }
            } else {
                // A constructor parameter with no property of the same name receives null.
                null
            }
        }?.toTypedArray()
        // Arguments line up with the constructor because map keeps the parameter order. With no
        // primary constructor, both arguments and the result are null, which ends in the
        // JSONException below.
        val error = Error::class.primaryConstructor?.call(*(arguments ?: arrayOf()))

        // The task id comes from the outer Data wrapper and overwrites whatever the inner error
        // JSON supplied.
        error?.taskId = installData.taskId

        error?.apply {
            // The usual path is an ErrorResponseRunnable built from the response callback and this
            // error, and the handled path is a CommandCompleteRunnable built from the listener;
            // handleError runs only one of them.
            handleError(
                this,
                ErrorResponseRunnable(callback, this, 1),
                CommandCompleteRunnable(commandCompleteListener, 8),
            )
        } ?: throw JSONException("Unable to parse json")
    }

    companion object {

        /**
         * The listener is set to FINISH before the response is wrapped in a CaseDispatchLambda and
         * passed to MainThread.post, so the status change always comes before that dispatch call.
         */
        fun finishWithResponse(
            response: Response,
            callback: IResponseCallback<Any?, Any?, Any?>?,
            commandCompleteListener: CommandCompleteListener
        ) {
            commandCompleteListener.onStatus(CommandStatus.FINISH)
            MainThread.post(CaseDispatchLambda(5, callback, response))
        }

        /**
         * Builds a TaskInfo straight from data, with no Data wrapper as in deliverError, using the
         * same reflective reading, and passes it to MainThread.post inside a TaskInfoRunnable built with 0.
         * A null data returns silently, and a missing constructor or any reader failure ends in
         * JSONException.
         */
        fun deliverTaskInfo(data: String?, callback: IResponseCallback<Any?, Any?, Any?>?) {
            if (data == null) {
                return
            }

            val objectFromData = JSONObject(data)
            val properties = TaskInfo::class.memberProperties
            // Constructor arguments are read from the JSON by matching parameters to properties
            val arguments = TaskInfo::class.primaryConstructor?.parameters?.map { parameter ->
                val property = properties.find { it.name == parameter.name }
                if (property != null) {
                    // The annotated JSON key takes precedence over the property name
                    val name = property.javaField?.annotations
                        ?.filterIsInstance<JsonField>()
                        ?.firstOrNull()?.value ?: property.name
                    val returnType = property.returnType
                    when {
                        returnType == typeOf<Boolean>() -> objectFromData.getBoolean(name)
                        returnType == typeOf<Int>() -> objectFromData.getInt(name)
                        returnType == typeOf<String>() -> objectFromData.getString(name)
                        returnType == typeOf<Double>() -> objectFromData.getDouble(name)
                        returnType == typeOf<Long>() -> objectFromData.getLong(name)
                        returnType == typeOf<String?>() -> CommonHelpers.optNullableString(objectFromData, name)
                        returnType == typeOf<Int?>() -> CommonHelpers.optNullableInt(objectFromData, name)
                        returnType == typeOf<Double?>() -> CommonHelpers.optNullableDouble(objectFromData, name)
                        returnType == typeOf<Long?>() -> CommonHelpers.optNullableLong(objectFromData, name)
                        returnType == typeOf<Boolean?>() -> CommonHelpers.optNullableBoolean(objectFromData, name)
                        CallbackHelper.isList(property) -> {
                            val genericReturnType = property.javaGetter?.genericReturnType
                            if (genericReturnType is ParameterizedType) {
                                val elementClass = TypeArgumentResolver.resolve(genericReturnType) as Class<*>
                                when {
                                    elementClass.isAssignableFrom(String::class.java) ->
                                        CommonHelpers.optStringList(objectFromData, name)
                                    elementClass.isAssignableFrom(Int::class.javaObjectType) ->
                                        CommonHelpers.optIntList(objectFromData, name)
                                    elementClass.isAssignableFrom(Long::class.javaObjectType) ->
                                        CommonHelpers.optLongList(objectFromData, name)
                                    else -> {
                                        val list = ArrayList<Any?>()
                                        val array = objectFromData.optJSONArray(name)
                                        if (array != null) {
                                            val length = array.length()
                                            var i = 0
                                            while (i < length) {
                                                i = ArrayElementSetter.addParsed(
                                                    elementClass,
                                                    array.getJSONObject(i).toString(),
                                                    list,
                                                    i
                                                )
                                            }
                                            list
                                        } else {
                                            null
                                        }
                                    }
                                }
                            } else {
                                null
                            }
                        }
                        !objectFromData.isNull(name) ->
                            JsonObjectFactory.fromProperty(property, objectFromData.getJSONObject(name).toString())
                        else -> null
                    }
                } else {
                    null
                }
            }?.toTypedArray()

            TaskInfo::class.primaryConstructor?.call(*(arguments ?: arrayOf()))?.let { taskInfo ->
                MainThread.post(TaskInfoRunnable(callback, taskInfo, 0))
            } ?: throw JSONException("Unable to parse json")
        }

        /**
         * Matches deliverTaskInfo except that the TaskInfoRunnable is built with 1 instead of 0. A
         * change to how fields are read has to be made here, in deliverTaskInfo and in
         * deliverError to keep the three parsers in step.
         */
        fun deliverTaskInfoDeferred(data: String?, callback: IResponseCallback<Any?, Any?, Any?>?) {
            if (data == null) {
                return
            }

            val objectFromData = JSONObject(data)
            val properties = TaskInfo::class.memberProperties
            // Constructor arguments are read from the JSON by matching parameters to properties
            val arguments = TaskInfo::class.primaryConstructor?.parameters?.map { parameter ->
                val property = properties.find { it.name == parameter.name }
                if (property != null) {
                    // The annotated JSON key takes precedence over the property name
                    val name = property.javaField?.annotations
                        ?.filterIsInstance<JsonField>()
                        ?.firstOrNull()?.value ?: property.name
                    val returnType = property.returnType
                    when {
                        returnType == typeOf<Boolean>() -> objectFromData.getBoolean(name)
                        returnType == typeOf<Int>() -> objectFromData.getInt(name)
                        returnType == typeOf<String>() -> objectFromData.getString(name)
                        returnType == typeOf<Double>() -> objectFromData.getDouble(name)
                        returnType == typeOf<Long>() -> objectFromData.getLong(name)
                        returnType == typeOf<String?>() -> CommonHelpers.optNullableString(objectFromData, name)
                        returnType == typeOf<Int?>() -> CommonHelpers.optNullableInt(objectFromData, name)
                        returnType == typeOf<Double?>() -> CommonHelpers.optNullableDouble(objectFromData, name)
                        returnType == typeOf<Long?>() -> CommonHelpers.optNullableLong(objectFromData, name)
                        returnType == typeOf<Boolean?>() -> CommonHelpers.optNullableBoolean(objectFromData, name)
                        CallbackHelper.isList(property) -> {
                            val genericReturnType = property.javaGetter?.genericReturnType
                            if (genericReturnType is ParameterizedType) {
                                val elementClass = TypeArgumentResolver.resolve(genericReturnType) as Class<*>
                                when {
                                    elementClass.isAssignableFrom(String::class.java) ->
                                        CommonHelpers.optStringList(objectFromData, name)
                                    elementClass.isAssignableFrom(Int::class.javaObjectType) ->
                                        CommonHelpers.optIntList(objectFromData, name)
                                    elementClass.isAssignableFrom(Long::class.javaObjectType) ->
                                        CommonHelpers.optLongList(objectFromData, name)
                                    else -> {
                                        val list = ArrayList<Any?>()
                                        val array = objectFromData.optJSONArray(name)
                                        if (array != null) {
                                            val length = array.length()
                                            var i = 0
                                            while (i < length) {
                                                i = ArrayElementSetter.addParsed(
                                                    elementClass,
                                                    array.getJSONObject(i).toString(),
                                                    list,
                                                    i
                                                )
                                            }
                                            list
                                        } else {
                                            null
                                        }
                                    }
                                }
                            } else {
                                null
                            }
                        }
                        !objectFromData.isNull(name) ->
                            JsonObjectFactory.fromProperty(property, objectFromData.getJSONObject(name).toString())
                        else -> null
                    }
                } else {
                    null
                }
            }?.toTypedArray()

            TaskInfo::class.primaryConstructor?.call(*(arguments ?: arrayOf()))?.let { taskInfo ->
                MainThread.post(TaskInfoRunnable(callback, taskInfo, 1))
            } ?: throw JSONException("Unable to parse json")
        }
    }
}
