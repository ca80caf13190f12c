package app.ignite.response

import android.os.Bundle
import app.checkout.CheckoutController
import app.core.CommandCompleteListener
import app.io.StreamParser
import app.payments.async.UnsupportedTypeException
import app.receiver.SdkReceiverBase
import app.session.commands.ApiCommand
import app.session.commands.ReAuthErrorCommand
import app.session.commands.TaskExpirationParams
import app.session.commands.TaskInfoParams
import B6.f_2
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.internal.models.Data
import config.ConfigHolder
import ignite.service.ResultCallback
import ignite.session.IgniteConnection
import java.io.ByteArrayInputStream
import java.lang.reflect.Type
import kotlin.jvm.internal.Lambda
import q7.B_2
import reflection.ClassHolder
import reflection.JavaReflectionUtils
import reflection.TypeRef
import requests.CancelRequest
import requests.RequestContext
import tasks.TaskInfoRequest
import webview.ProxyTarget
import wrapper.ConfigWrapper

/**
 * Several small lambda bodies sharing one class; [kindData] selects which one [invoke] runs.
 */
class InstallTaskLambda(
    handle: Any?,
    @JvmField val arg1: Any?,
    @JvmField val arg2: Any?,
    kindData: Int
) : Lambda<Any?>(0), Function0<Any?> {

    @JvmField
    val handle: Any? = handle
    @JvmField
    val kindData: Int = kindData

    /**
     * Each branch casts handle, arg1 and arg2 to its own types, so a kindData that does not match
     * the values passed in fails with ClassCastException. Every value other than 0 to 5, negatives
     * included, runs the reflection branch.
     */
    override fun invoke(): Any? {
        val handle = handle
        val arg1 = arg1
        val arg2 = arg2
        when (kindData) {
            0 -> {
                val holder = handle as ProgressCallbackHolder
                // With no callback registered, the progress is dropped and Unit is still returned.
                holder.callback?.let { callback ->
                    val data = arg1 as Data
                    val progressData = arg2 as InstallationProgressData
                    callback.onProgress(
                        InstallationProgress(
                            data.taskId!!,
                            progressData.progress.value,
                            progressData.progress.action,
                            data.partnerMetadata,
                            progressData.application
                        )
                    )
                }
                return Unit
            }
            1 -> {
                val connection = handle as IgniteConnection
                val logger = connection.logger
                val apiKey = connection.apiKey
                logger?.F("[Ignite Svc Cxn API] authorising with api key")
                val extras = Bundle()
                val contextRef = connection.context.get()
                val resources = contextRef?.resources
                // Without a live context, the flow type sent is 0.
                val flowType = if (resources != null) {
                    resources.getInteger(2131361792)
                } else {
                    0
                }
                extras.putInt("sdkFlowTypeKey", flowType)
                extras.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "4.1.7")
                val service = connection.applicationContext
                // This returns null instead of Unit when no service is bound, so callers can tell
                // that no connect call was made.
                return if (service != null) {
                    service.connect(apiKey, arg1 as String?, extras, arg2 as ResultCallback)
                    Unit
                } else {
                    null
                }
            }
            2 -> {
                val requestContext = handle as RequestContext
                val logger = requestContext.logger
                val params = arg1 as CancelRequest
                val extras = params.extras
                logger?.F("cancel(${params.id}, $extras)")
                // The SDK version goes into extras before any command is built, so both queued
                // commands share the same bundle.
                SdkReceiverBase.putSdkVersion(extras)
                CommandCompleteListener(5).apply {
                    val expirationId = arg2 as String?
                    val apiRef = requestContext.applicationContext
                    val connection = requestContext.connection

                    // The expiration command is queued twice, before and after a
                    // ReAuthErrorCommand, and the two differ only in the boolean flag. Keep this
                    // order.
                    add(
                        ApiCommand(
                            TaskExpirationParams(expirationId, true, extras),
                            apiRef,
                            logger,
                            connection,
                            targetCallback = 0
                        )
                    )
                    add(ApiCommand(connection, ReAuthErrorCommand()))
                    add(
                        ApiCommand(
                            TaskExpirationParams(expirationId, false, extras),
                            apiRef,
                            logger,
                            connection,
                            targetCallback = 0
                        )
                    )
                }.execute()
                return Unit
            }
            3 -> {
                val requestContext = handle as RequestContext
                val logger = requestContext.logger
                val referenceId = arg1 as String?
                logger?.F("[Ignite Svc Cxn API] getTaskInfo($referenceId)")
                val request = arg2 as TaskInfoRequest
                val extras = request.extras
                // The SDK version is added to the shared extras before the commands that carry
                // them are queued.
                SdkReceiverBase.putSdkVersion(extras)
                CommandCompleteListener(5).apply {
                    val callback = request.callback
                    val apiRef = requestContext.applicationContext
                    val connection = requestContext.connection

                    // The task-info command is queued the same way as the cancel command: once
                    // before a ReAuthErrorCommand and once after it, differing only in the boolean
                    // flag.
                    add(
                        ApiCommand(
                            TaskInfoParams(referenceId, callback, extras, true),
                            apiRef,
                            logger,
                            connection,
                            targetCallback = 5
                        )
                    )
                    add(
                        ApiCommand(
                            connection,
                            ReAuthErrorCommand(ProxyTarget(callback, 29))
                        )
                    )
                    add(
                        ApiCommand(
                            TaskInfoParams(referenceId, callback, extras, false),
                            apiRef,
                            logger,
                            connection,
                            targetCallback = 5
                        )
                    )
                }.execute()
                return Unit
            }
            4 -> {
                // This cast chain throws ClassCastException if the wrapper does not hold a
                // ConfigHolder.
                val parserConfig = (arg2 as ConfigWrapper).inner.value as ConfigHolder
                return (handle as StreamParser).parse(arg1 as ByteArrayInputStream, parserConfig.settings)
            }
            5 -> {
                val controller = CheckoutController.instance
                // With no controller instance, nothing opens and Unit is still returned.
                if (controller != null) {
                    val siteId = handle as String?
                    val basePath = arg1 as String?
                    val offerId = arg2 as String
                    // With no '#' in offerId, substringAfterLast returns the whole offerId. For
                    // example, "x#42" gives "basePath/42" and "42" also gives "basePath/42".
                    controller.openCheckout(siteId, "$basePath/${offerId.substringAfterLast('#', offerId)}", false)
                }
                return Unit
            }
            else -> {
                val supertype = handle as B_2
                val declaration = supertype.u0().b()

                // Only a class declaration can be mapped to a Java class. Any other kind of
                // supertype is rejected here.
                if (declaration !is f_2) {
                    throw UnsupportedTypeException("Supertype not a class: $declaration")
                }
                val superClass = JavaReflectionUtils.toJavaClass(declaration)
                val derivedType = arg1 as TypeRef

                // The declaration can be a class and still have no Java class. That case is
                // rejected too.
                if (superClass == null) {
                    throw UnsupportedTypeException("Unsupported superclass of $derivedType: $declaration")
                }

                val classHolder = arg2 as ClassHolder
                val javaClass = classHolder.jClass

                // The direct superclass is checked first. Only when it does not match are the
                // implemented interfaces searched.
                val reflectionType: Type = if (javaClass.superclass == superClass) {
                    javaClass.genericSuperclass
                } else {
                    val index = javaClass.interfaces.indexOf(superClass)
                    if (index < 0) {
                        throw UnsupportedTypeException(
                            "No superclass of $derivedType in Java reflection for $declaration"
                        )
                    }
                    // genericInterfaces lists the same interfaces in the same order as interfaces,
                    // so the index found above picks the generic form of that same interface.
                    javaClass.genericInterfaces[index]
                }
                return reflectionType
            }
        }
    }
}
