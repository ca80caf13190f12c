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
import ignite.service.IgniteRequestTask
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
            // The connect, cancel and task-info bodies stand in IgniteRequestTask (cases 1 to 3);
            // the task-info request carries its task id.
            1 -> return IgniteRequestTask(1, handle, arg1, arg2).invoke()
            2 -> return IgniteRequestTask(2, handle, arg1, arg2).invoke()
            3 -> return IgniteRequestTask(3, handle, arg2).invoke()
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
