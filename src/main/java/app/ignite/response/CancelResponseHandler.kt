/*
 * Turns the JSON error payload of a failed cancellation into an Error and passes it to the shared
 * error handling. onError unwraps the Data envelope and builds an Error by reflection, matching
 * each primary-constructor parameter to the property of the same name. It then sets taskId from
 * the envelope, logs the message and calls handleError. A null payload is only reported to the
 * optional logger.
 */
package app.ignite.response

import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.welsavel.ignite.cl.aidl.internal.models.Data
import android.util.Log
import app.core.CommandCompleteListener
import app.dispatch2.CommandCompleteRunnable
import app.proxy.reflection.CommandParams
import app.restore.KotlinReflectHelper
import app.util.CommonHelpers
import app.core.TypeArgumentResolver
import callbacks.CallbackHelper
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import app.json.JsonField
import app.reflection.ArrayElementSetter
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.ParameterizedType
import kotlin.reflect.typeOf

class CancelResponseHandler(
	private val logger: IgniteLogger?,
	val commandCompleteListener: CommandCompleteListener,
	isSkinnyAidl: Boolean
) : TaskInstallerBase(isSkinnyAidl) {
	override fun onError(data: String?) {
		// Reporting happens before parsing, so the raw payload is reported even when the parse
		// below throws.
		logger?.let { CommonHelpers.reportConcatenated("Cancellation failed with error: ", data, it) }

		data?.let {
			val responseData = Data.fromJson(data)
			val jsonData = responseData.jsonData
			val json = JSONObject(jsonData)
			val args = KotlinReflectHelper.memberPropertiesOf(Error::class)
			val constructor = KotlinReflectHelper.primaryConstructorOf(Error::class)
			// Each constructor parameter is read from the JSON key of the matching property (or its JsonField value)
			val mappedArgs =
				constructor?.parameters?.map { param ->
					val arg = args.firstOrNull { arg -> arg.name == param.name }
					// A parameter with no property of the same name skips this block and is passed
					// as null.
					arg?.let { p ->
						val field = CommandParams.fieldOf(p)
						val name =
							field?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
								?: p.name
						when {
							// The getX calls throw JSONException when the key is missing or cannot
							// be converted, which aborts the whole handler; nullable types use the
							// CommandParams helpers instead.
							p.returnType == typeOf<Boolean>() -> {
								json.getBoolean(name)
							}

							p.returnType == typeOf<Int>() -> {
								json.getInt(name)
							}

							p.returnType == typeOf<String>() -> {
								json.getString(name)
							}

							p.returnType == typeOf<Double>() -> {
								json.getDouble(name)
							}

							p.returnType == typeOf<Long>() -> {
								json.getLong(name)
							}

							p.returnType == typeOf<String?>() -> {
								CommandParams.optStringOrNull(json, name)
							}

							p.returnType == typeOf<Int?>() -> {
								CommandParams.optIntOrNull(json, name)
							}

							p.returnType == typeOf<Double?>() -> {
								CommandParams.optDoubleOrNull(json, name)
							}

							p.returnType == typeOf<Long?>() -> {
								CommandParams.optLongOrNull(json, name)
							}

							p.returnType == typeOf<Boolean?>() -> {
								CommandParams.optBooleanOrNull(json, name)
							}

							CallbackHelper.isListType(p) -> {
								val type =
									CommandParams.getterOf(p)?.genericReturnType

								if (type is ParameterizedType) {
									// Generic type arguments are boxed classes, so Int and Long
									// are compared through javaObjectType; the cast needs the
									// first argument to be a plain class.
									val listType = TypeArgumentResolver.firstTypeArgument(type) as Class<*>
									when {
										// Checks run in order, so a list whose element type is a
										// supertype of String, such as Any, is read as a string
										// list.
										listType.isAssignableFrom(String::class.java) -> {
											CommandParams.optStringList(json, name)
										}

										listType.isAssignableFrom(Int::class.javaObjectType) -> {
											CommandParams.optIntList(json, name)
										}

										listType.isAssignableFrom(Long::class.javaObjectType) -> {
											CommandParams.optLongList(json, name)
										}
										else -> {
											val list = mutableListOf<Any?>()

											// A missing or non-array value returns null from the
											// enclosing let, so the parameter gets null rather
											// than an empty list.
											val array = json.optJSONArray(name) ?: return@let null
											val length = array.length()
											var i = 0
											// appendElement adds element i to the list and returns the next index
											while (i < length) {
												i = ArrayElementSetter.appendElement(
													listType,
													array.getJSONObject(i).toString(),
													list,
													i,
												)
											}
											list
										}
									}
								} else {
									null
								}
							}

							// isNull is true for both a missing key and an explicit JSON null, so
							// either gives null here; any other value must be a JSON object or
							// getJSONObject throws.
							!json.isNull(name) -> {
								val value = CommonHelpers.parseJsonValue(
									p,
									json.getJSONObject(name).toString()
								)
								value
							}

							else -> {
								null
							}
						}
					}
				}
			val error =
				KotlinReflectHelper.primaryConstructorOf(Error::class)
					?.call(*(mappedArgs?.toTypedArray() ?: arrayOf()))
			val errorObj = error ?: throw JSONException("Unable to parse json")
			errorObj.apply {
				// taskId is not read from jsonData; it is copied from the envelope after
				// construction.
				taskId = responseData.taskId
			}
			Log.e("[Ignite Svc Cxn API]", errorObj.message.toString())
			handleError(
				errorObj,
				ErrorHandler.INVALID_TASK_ID,
				CommandCompleteRunnable(this, 7)
			)
		}
	}
}
