/*
 * Parses session responses into client model objects and forwards them to a registered
 * ConnectionCallbacks listener. Both handlers unwrap the Data envelope and build the target type
 * by reflection: each primary-constructor parameter is matched to the property of the same name
 * and read from JSON according to its declared type. onErrorResponse builds an Error, sets its
 * taskId from the envelope and reports onAuthorisationFailed; onSessionResponse builds a Session
 * and reports onSessionUpdated. setListener must run first, because results are dropped while no
 * listener is set.
 */
package app.ignite.response

import com.welsavel.ignite.cl.aidl.client.models.Session
import com.welsavel.ignite.cl.aidl.internal.models.Data
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import ignite.session.ConnectionAuthCallback
import ignite.session.ConnectionCallbacks
import java.lang.reflect.ParameterizedType
import app.proxy.reflection.CommandParams
import app.restore.KotlinReflectHelper
import app.util.CommonHelpers
import app.core.TypeArgumentResolver
import helpers.CallbackHelper
import annotations.JsonField
import reflection.ArrayElementSetter
import org.json.JSONException
import org.json.JSONObject
import kotlin.reflect.typeOf

class SessionResponseParser : BaseResponseHandler() {

	/**
	 * Stays null until setListener runs; both handlers reach it only through a safe call.
	 */
	private var listener: ConnectionCallbacks? = null

	/**
	 * A null payload is ignored entirely, and no callback fires.
	 */
	override fun onErrorResponse(data: String?) {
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
					arg?.let { p ->
						val field = CommandParams.fieldOf(p)
						// Example: a property message whose field carries JsonField with value
						// "msg" is read from key "msg"; without the annotation the key is
						// "message".
						val name =
							field?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
								?: p.name
						when {
							// The getX calls throw JSONException when the key is missing or cannot
							// be converted, so the listener is never called; nullable types go
							// through the CommandParams helpers.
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

							// Lists are recognised before the object fallback, so they never reach
							// parseJsonValue.
							CallbackHelper.isListType(p) -> {
								val type =
									CommandParams.getterOf(p)?.genericReturnType

								if (type is ParameterizedType) {
									val listType = TypeArgumentResolver.firstTypeArgument(type) as Class<*>
									when {
										listType.isAssignableFrom(String::class.java) -> {
											CommandParams.optStringList(json, name)
										}

										// Type arguments are boxed, so Int is compared as
										// java.lang.Integer via javaObjectType.
										listType.isAssignableFrom(Int::class.javaObjectType) -> {
											CommandParams.optIntList(json, name)
										}

										listType.isAssignableFrom(Long::class.javaObjectType) -> {
											CommandParams.optLongList(json, name)
										}
										else -> {
											val list = mutableListOf<Any?>()

											// A missing or non-array value makes the whole
											// parameter null, not an empty list; each element must
											// be a JSON object or getJSONObject throws.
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

							// A missing key and an explicit JSON null both count as null here, so
							// such a parameter gets null.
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
			// When no constructor is available, error is null and the JSONException escapes before
			// any callback.
			val errorObj = error ?: throw JSONException("Unable to parse json")
			errorObj.apply {
				// taskId is not part of jsonData; it is copied from the envelope after
				// construction.
				taskId = responseData.taskId
			}
			listener?.onAuthorisationFailed(errorObj)
		}
	}

	override fun onSessionResponse(data: String?) {
		// Unlike onErrorResponse, a null payload is not skipped: the !! throws
		// NullPointerException.
		val d = Data.fromJson(data!!)
		val jsonData = d.jsonData
		val json = JSONObject(jsonData)
		val args = KotlinReflectHelper.memberPropertiesOf(Session::class)
		val constructor = KotlinReflectHelper.primaryConstructorOf(Session::class)

		// Each constructor parameter is read from the JSON key of the matching property (or its JsonField value)
		val mappedArgs =
			constructor?.parameters?.map { param ->
				val arg = args.firstOrNull { arg -> arg.name == param.name }
				// This applies the same mapping as onErrorResponse to Session's properties; a
				// parameter with no matching property is passed as null.
				arg?.let { p ->
					val field = CommandParams.fieldOf(p)
					val name =
						field?.annotations?.filterIsInstance<JsonField>()?.firstOrNull()?.value
							?: p.name
					when {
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
								val listType = TypeArgumentResolver.firstTypeArgument(type) as Class<*>
								when {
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

						// Any remaining non-null value must be a JSON object, whose text
						// parseJsonValue converts for the property.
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
			KotlinReflectHelper.primaryConstructorOf(Session::class)
				?.call(*(mappedArgs?.toTypedArray() ?: arrayOf()))
		// Despite its name, errorObj holds the built Session.
		val errorObj = error ?: throw JSONException("Unable to parse json")

		listener?.onSessionUpdated(errorObj)
	}

	/**
	 * The cast throws ClassCastException if the callback is a ConnectionAuthCallback that is not
	 * also ConnectionCallbacks; a later call replaces the earlier listener.
	 */
	override fun setListener(callback: ConnectionAuthCallback) {
		listener = callback as ConnectionCallbacks
	}
}
