/*
 * Runs one piece of deferred work chosen by an integer case, casting the untyped receiver and
 * argument to the types that case expects, so a mismatched pair fails with ClassCastException.
 * Some cases pass a result or error to a callback. Some set a command's status to ERROR and post
 * an error notifier to the main thread. Some open shared preferences or notify disconnect
 * listeners. The rest build a three-command queue for a service request and run it at once. Any
 * unknown index throws IllegalArgumentException.
 */
package app.dispatch2

import android.content.Context

import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.Response
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError
import com.welsavel.ignite.cl.aidl.internal.models.AIDLInstallationError

import kotlin.jvm.internal.Lambda

import app.core.CommandQueue
import app.ignite.request.RequestParams
import app.receiver.RawCallbackAdapter
import app.session.commands.ApiCommand
import app.session.commands.CallbackOptionsParams
import app.session.commands.CallbackParams
import app.session.commands.DataOptionsParams
import app.session.commands.PackageParams
import app.session.commands.ReAuthErrorCommand
import ignite.service.ApplicationsRequest
import ignite.service.InventoryRequest
import ignite.service.PerformActionRequest
import app.config.ServiceConnectionClient
import app.session.commands.CommandStatus
import ignite.session.RequestContext
import ignite.install.InstallationResponseHandler
import app.ignite.response.ActionResponseHandler
import app.ignite.response.InstallCallbackAdapter
import app.ignite.response.InstallationErrorNotifier
import app.ignite.response.InstallationErrorNotifier2
import app.ignite.response.TaskInstallerBase
import validation.BundleValidator

/**
 * Runs one of several deferred actions, chosen by [caseIndex], on [receiver] with [argument].
 */
class CaseDispatchLambda(
    val caseIndex: Int,
    val receiver: Any?,
    val argument: Any?,
) : Lambda<Any?>(0), () -> Any? {

    /**
     * Swaps the order of the values: the installer becomes the receiver and the error becomes the
     * argument, so the pair matches what cases 6 and 7 cast.
     */
    constructor(error: AIDLInstallationError, installer: TaskInstallerBase, caseIndex: Int) :
        this(caseIndex, installer, error)

    /**
     * Case 15 returns the SharedPreferences object and case 12 returns what forEach returns. Every
     * other case ends with Unit.
     */
    override fun invoke(): Any? = when (caseIndex) {
        5 -> {
            (receiver as IResponseCallback<Any?, Any?, Any?>?)?.onSuccess(argument as Response)
            Unit
        }
        6 -> (receiver as InstallCallbackAdapter).let {
            // The status becomes ERROR at once on the calling thread. The notifier only runs
            // later, when the main thread picks up the posted task.
            it.commandCompleteListener.updateStatus(CommandStatus.ERROR)
            io.sentry.config.MainThread.post(InstallationErrorNotifier(argument as AIDLInstallationError, it))
            Unit
        }
        7 -> (receiver as ActionResponseHandler).let {
            it.commandCompleteListener.updateStatus(CommandStatus.ERROR)
            // Same as case 6, but the receiver is an ActionResponseHandler and the notifier type
            // is InstallationErrorNotifier2.
            io.sentry.config.MainThread.post(InstallationErrorNotifier2(argument as AIDLInstallationError, it))
            Unit
        }
        12 -> (receiver as ServiceConnectionClient).callbacks.let {
            // Every registered callback gets the same message string. An empty callback collection
            // does nothing.
            it.forEach { callback -> callback.onDisconnected(argument as String) }
        }
        13 -> {
            val errorMsg = (argument as com.welsavel.ignite.cl.aidl.client.models.error.Error).message
            val client = receiver as ServiceConnectionClient
            // Case 13 takes the error's message and re-dispatches it as case 12 on the main
            // thread, so the disconnect callbacks run there and not on the caller's thread.
            io.sentry.config.MainThread.post(CaseDispatchLambda(12, client, errorMsg))
            Unit
        }
        // The argument is the preferences file name, opened in MODE_PRIVATE.
        15 -> (receiver as Context).getSharedPreferences(argument as String, Context.MODE_PRIVATE)
        17 -> {
            val self = receiver as RequestContext
            val logger = self.logger
            val request = argument as ApplicationsRequest
            val callback = request.callback
            logger?.debug("[Ignite Svc Cxn API] getApplications($callback)")
            val arguments = request.arguments
            // Validation runs before any command is queued, so if it throws, nothing is sent over
            // the connection.
            BundleValidator.validate(arguments)
            val chain = CommandQueue()
            val options = request.options
            // The two runs differ only in this boolean, true for the first and false for the
            // second. The same integer, 2, goes to both ApiCommands.
            val firstRun = CallbackParams(callback, arguments, options, true)
            val appContext = self.appContext
            val connection = self.connection
            // The request runs twice, with the error forwarder between the two runs.
            chain.add(ApiCommand(firstRun, appContext, logger, connection, 2))
            chain.add(ApiCommand(connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
            val secondRun = CallbackParams(callback, arguments, options, false)
            chain.add(ApiCommand(secondRun, appContext, logger, connection, 2))
            chain.execute()
            Unit
        }
        18 -> {
            val self = receiver as RequestContext
            val logger = self.logger
            val request = argument as RequestParams
            val callback = request.callback
            logger?.debug("[Ignite Svc Cxn API] getProperty($callback)")
            val arguments = request.metadata
            BundleValidator.validate(arguments)
            val chain = CommandQueue()
            val propertyName = request.data
            // The property data is turned into a String for each run. As in case 17, only the
            // final boolean differs between the two runs, and the integer here is 4.
            val firstRun = DataOptionsParams(propertyName.toString(), request.callback, arguments, request.action, true)
            val appContext = self.appContext
            val connection = self.connection
            chain.add(ApiCommand(firstRun, appContext, logger, connection, 4))
            chain.add(ApiCommand(connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
            val secondRun = DataOptionsParams(propertyName.toString(), request.callback, arguments, request.action, false)
            chain.add(ApiCommand(secondRun, appContext, logger, connection, 4))
            chain.execute()
            Unit
        }
        19 -> {
            (receiver as InstallationResponseHandler).callback?.onError(argument as InstallationError)
            Unit
        }
        20 -> {
            ((receiver as InstallCallbackAdapter).callback as IResponseCallback<Any?, Any?, Any?>?)?.onError(argument as InstallationError)
            Unit
        }
        21 -> {
            val self = receiver as RequestContext
            val logger = self.logger
            val request = argument as InventoryRequest
            val callback = request.callback
            logger?.debug("[Ignite Svc Cxn API] getInventory($callback)")
            val arguments = request.arguments
            BundleValidator.validate(arguments)
            val chain = CommandQueue()
            val options = request.options
            // Same three-step queue as case 17, but it uses CallbackOptionsParams and the integer
            // 3.
            val firstRun = CallbackOptionsParams(callback, arguments, options, true)
            val appContext = self.appContext
            val connection = self.connection
            chain.add(ApiCommand(firstRun, appContext, logger, connection, 3))
            chain.add(ApiCommand(connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
            val secondRun = CallbackOptionsParams(callback, arguments, options, false)
            chain.add(ApiCommand(secondRun, appContext, logger, connection, 3))
            chain.execute()
            Unit
        }
        22 -> {
            val self = receiver as RequestContext
            val logger = self.logger
            val request = argument as PerformActionRequest
            val callback = request.callback
            logger?.debug("[Ignite Svc Cxn API] performAction($callback)")
            // Unlike cases 17, 18 and 21, this case never calls BundleValidator, so the arguments
            // reach the commands without being checked.
            val chain = CommandQueue()
            val action = request.action
            val target = request.target
            val arguments = request.arguments
            val firstRun = PackageParams(target, action, arguments, callback)
            val appContext = self.appContext
            val connection = self.connection
            chain.add(ApiCommand(firstRun, appContext, logger, connection, 7))
            chain.add(ApiCommand(connection, ReAuthErrorCommand(RawCallbackAdapter(callback))))
            // Both runs get PackageParams built from the same four values with no first-run flag.
            // Only the integer 7 and the error forwarder between them set the order.
            val secondRun = PackageParams(target, action, arguments, callback)
            chain.add(ApiCommand(secondRun, appContext, logger, connection, 7))
            chain.execute()
            Unit
        }
        else -> throw IllegalArgumentException("No case $caseIndex")
    }
}
