/*
 * Runs one of several zero-argument actions chosen by an integer code fixed at construction, with
 * three untyped slots carrying that action's inputs. Code 0 builds an InstallationProgress from
 * task data and progress data and hands it to a holder's callback. Code 1 authorises a connection
 * with its api key and a Bundle of extras. Codes 2 and 3 build a CommandQueue that wraps a
 * ReAuthErrorCommand between two ApiCommands, to cancel a task or to fetch its info. Code 5 opens
 * checkout.
 */
package app.ignite.response

import android.os.Bundle
import app.checkout.CheckoutController
import app.core.CommandQueue
import app.receiver.RawCallbackAdapter
import app.receiver.SdkReceiverBase
import app.session.commands.ApiCommand
import app.session.commands.ReAuthErrorCommand
import app.session.commands.TaskParams
import app.session.commands.TaskCallbackParams
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgressData
import com.welsavel.ignite.cl.aidl.internal.models.Data
import ignite.service.CancelRequest
import ignite.service.ResultCallback
import ignite.service.TaskInfoRequest
import ignite.session.IgniteConnection
import ignite.session.RequestContext
import kotlin.jvm.internal.Lambda

/**
 * Several small lambda bodies sharing one class; [kindData] selects which one [invoke] runs.
 */
class InstallTaskLambda(
    handle: Any?,
    @JvmField val arg1: Any?,
    @JvmField val arg2: Any?,
    kindData: Int
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Receiver of the chosen action: an InstallCallbackAdapter, IgniteConnection or RequestContext
     * for codes 0 to 3, but the site id string for code 5.
     */
    @JvmField
    val handle: Any? = handle
    /**
     * Selects the branch of invoke, so it must agree with the runtime types stored in handle, arg1
     * and arg2.
     */
    @JvmField
    val kindData: Int = kindData

    /**
     * Each branch casts handle, arg1 and arg2 to its own types, so a kindData that does not match
     * the values passed in fails with ClassCastException. Case 4 and the reflection branch (every
     * other value) are left out of this build with the types they name: those values throw.
     */
    override fun invoke(): Any? {
        // The fields are read once into locals, so each branch casts and uses the same values
        // throughout.
        val handle = handle
        val arg1 = arg1
        val arg2 = arg2
        when (kindData) {
            0 -> {
                val holder = handle as InstallCallbackAdapter
                // A null callback skips the progress report entirely, and the case still returns
                // Unit. Also, taskId!! throws NullPointerException when the data carries no task
                // id.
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
                logger?.debug("[Ignite Svc Cxn API] authorising with api key")
                val extras = Bundle()
                val contextRef = connection.context.get()
                val resources = contextRef?.resources
                // The flow type falls back to 0 when the context reference yields null; otherwise
                // it is read from an integer resource.
                val flowType = if (resources != null) {
                    resources.getInteger(2131361792)
                } else {
                    0
                }
                extras.putInt("sdkFlowTypeKey", flowType)
                extras.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "4.1.7")
                val service = connection.applicationContext
                // Returns null instead of Unit when there is no service to connect to, so a caller
                // can tell that no connect call was made.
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
                logger?.debug("cancel(${params.id}, $extras)")
                // The SDK version is put into the extras before the commands below are built from
                // that same extras object.
                SdkReceiverBase.putSdkVersion(extras)
                CommandQueue().apply {
                    val expirationId = arg2 as String
                    val apiRef = requestContext.applicationContext
                    val connection = requestContext.connection

                    // Three commands are queued in order: TaskParams with true, a
                    // ReAuthErrorCommand for the connection, then TaskParams with false. Execute
                    // is called only once the apply block has added all three.
                    add(
                        ApiCommand(
                            TaskParams(expirationId, true, extras),
                            apiRef,
                            logger,
                            connection,
                            0
                        )
                    )
                    add(ApiCommand(connection, ReAuthErrorCommand()))
                    add(
                        ApiCommand(
                            TaskParams(expirationId, false, extras),
                            apiRef,
                            logger,
                            connection,
                            0
                        )
                    )
                }.execute()
                return Unit
            }
            3 -> {
                val requestContext = handle as RequestContext
                val logger = requestContext.logger
                val referenceId = arg1 as String
                logger?.debug("[Ignite Svc Cxn API] getTaskInfo($referenceId)")
                val request = arg2 as TaskInfoRequest
                val extras = request.extras
                SdkReceiverBase.putSdkVersion(extras)
                CommandQueue().apply {
                    val callback = request.callback
                    val apiRef = requestContext.applicationContext
                    val connection = requestContext.connection

                    // Same three-step shape as the cancel case, but here TaskCallbackParams carry
                    // the request callback with the flag last. The trailing code is 5, and the
                    // ReAuthErrorCommand wraps the callback in a RawCallbackAdapter.
                    add(
                        ApiCommand(
                            TaskCallbackParams(referenceId, callback, extras, true),
                            apiRef,
                            logger,
                            connection,
                            5
                        )
                    )
                    add(
                        ApiCommand(
                            connection,
                            ReAuthErrorCommand(RawCallbackAdapter(callback))
                        )
                    )
                    add(
                        ApiCommand(
                            TaskCallbackParams(referenceId, callback, extras, false),
                            apiRef,
                            logger,
                            connection,
                            5
                        )
                    )
                }.execute()
                return Unit
            }
            5 -> {
                val controller = CheckoutController.instance
                // With no CheckoutController instance, nothing is cast or opened and Unit is still
                // returned, so mismatched inputs go unnoticed here.
                if (controller != null) {
                    val siteId = handle as String
                    val basePath = arg1 as String?
                    val offerId = arg2 as String
                    // Only the part of offerId after its last '#' is used, or all of it when it
                    // has none. For example, base path "/shop" with offer "x#42" opens "/shop/42",
                    // and offer "42" opens the same path.
                    controller.openCheckout(siteId, "$basePath/${offerId.substringAfterLast('#', offerId)}", false)
                }
                return Unit
            }
            else -> throw IllegalArgumentException("No case $kindData")
        }
    }
}
