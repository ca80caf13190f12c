/*
 * Turns one queued session command into one remote call, picking the call by the integer kind
 * given at construction. Each numbered branch casts params to its own params type. It then wraps
 * the listener and the params' callback in a response command through CallbackHelper.wrap, writes
 * the client token into the metadata Bundle and hands everything to the service. Any other kind,
 * including the 8 set by the secondary constructor, runs re-authentication on the session
 * connection instead of the service. The listener is only ever handed on inside the wrapped
 * callback, so a branch that stops before its call never passes it anywhere.
 */
package app.session.commands

import app.core.CommandCompleteListener
import app.core.TypeArgumentResolver
import app.ignite.response.AuthCallbackReceiver
import app.ignite.response.CompleteFlagCommand
import app.ignite.response.InstallTaskLambda
import app.ignite.response.RawCallbackCommand
import app.ignite.response.ResponseDispatchCommand
import app.ignite.response.ResponseForwardCommand
import app.ignite.response.ResponseNotifyCommand
import app.ignite.response.ResponseOnlyCommand
import app.ignite.response.ResponseRelayCommand
import app.ignite.response.ResponseRetryCommand
import app.ignite.response.ResponseTrackCommand
import callbacks.CallbackHelper
import ignite.session.ConnectionAuthCallback
import ignite.session.IgniteConnection
import ignite.session.ReAuthenticateParams

/**
 * Keeps only kind itself; params, service, logger and session live in SessionCommand. The kind
 * must match the params type, or the cast in execute fails.
 */
class ApiCommand(params: app.proxy.reflection.CommandParams,
                 service: ignite.service.ApplicationContext?,
                 logger: com.google.firebase.crashlytics.internal.common.IgniteLogger?,
                 session: ignite.session.IgniteConnection?,
                 private val kind: Int
) : SessionCommand(params, service, logger, session) {

    // kind selects which params type is expected and which service call is made
    override fun execute(listener: CommandCompleteListener) {
        // Kinds 0 to 7 go to the service, and every other value goes to else. For example, kind 5
        // expects TaskCallbackParams and calls sendTaskCallback with no action Bundle.
        when(kind) {
            1 -> {
                // The cast is unchecked: params of another type throw ClassCastException here,
                // before anything is sent.
                val commandParams = params as DataParams
                // With no service the branch does nothing, so the listener is never handed to any
                // callback by this command.
                service?.let {
                    // The response command gets the listener, the caller's callback and the
                    // expiration flag, and wrap also gets the command's logger.
                    val callback = CallbackHelper.wrap(
                        ResponseDispatchCommand(
                            listener,
                            commandParams.callback,
                            commandParams.shouldHandleExpiration
                        ), logger
                    )
                    val metadata = commandParams.metadata
                    // Must run before the send so the token is in the Bundle. It writes into the
                    // caller's own metadata object, so that Bundle still holds the token
                    // afterwards.
                    addClientToken(metadata)
                    val action = commandParams.action
                    // The data string, metadata and action go out with the wrapped callback, and
                    // the reply comes back through ResponseDispatchCommand.
                    it.sendData(commandParams.data, metadata, action, callback)
                }
            }

            // Same shape as kind 1 but with no data string; the reply comes back through
            // ResponseRelayCommand.
            2 -> {
                val commandParams = params as CallbackParams
                service?.let {
                    val callback = CallbackHelper.wrap(
                        ResponseRelayCommand(
                            listener,
                            commandParams.callback,
                            commandParams.shouldHandleExpiration
                        ), logger
                    )
                    val metadata = commandParams.metadata
                    addClientToken(metadata)
                    val action = commandParams.action
                    it.sendCallbackAction(metadata, action, callback)
                }
            }

            // Like kind 2, but sent with sendCallbackOptions and answered through
            // ResponseForwardCommand.
            3 -> {
                val commandParams = params as CallbackOptionsParams
                service?.let {
                    val callback = CallbackHelper.wrap(
                        ResponseForwardCommand(
                            listener,
                            commandParams.callback,
                            commandParams.shouldHandleExpiration
                        ), logger
                    )
                    val metadata = commandParams.metadata
                    addClientToken(metadata)
                    val action = commandParams.action
                    it.sendCallbackOptions(metadata, action, callback)
                }
            }

            // Like kind 1, with a data string, but sent with sendDataOptions and answered through
            // ResponseNotifyCommand.
            4 -> {
                val commandParams = params as DataOptionsParams
                service?.let {
                    val callback = CallbackHelper.wrap(
                        ResponseNotifyCommand(
                            listener,
                            commandParams.callback,
                            commandParams.shouldHandleExpiration
                        ), logger
                    )
                    val metadata = commandParams.metadata
                    addClientToken(metadata)
                    val action = commandParams.action
                    it.sendDataOptions(commandParams.data, metadata, action, callback)
                }
            }

            // Sends only a task id and metadata, since TaskCallbackParams has no action Bundle.
            5 -> {
                val commandParams = params as TaskCallbackParams
                service?.let {
                    val callback = CallbackHelper.wrap(
                        ResponseTrackCommand(
                            listener,
                            commandParams.callback,
                            commandParams.shouldHandleExpiration
                        ), logger
                    )
                    val metadata = commandParams.metadata
                    addClientToken(metadata)
                    it.sendTaskCallback(commandParams.taskId, metadata, callback)
                }
            }

            // Like kind 1, but sent with sendDataRetry; data is read into a local only for the
            // call.
            6 -> {
                val commandParams = params as DataRetryParams
                service?.let {
                    val callback = CallbackHelper.wrap(
                        ResponseRetryCommand(
                            listener,
                            commandParams.callback,
                            commandParams.shouldHandleExpiration
                        ), logger
                    )
                    val metadata = commandParams.metadata
                    addClientToken(metadata)
                    val action = commandParams.action
                    val data = commandParams.data
                    it.sendDataRetry(data, metadata, action, callback)
                }
            }

            // The one service branch that adds no client token and passes no expiration flag to
            // its response command; options go out as given.
            7 -> {
                val commandParams = params as PackageParams
                service?.let {
                    val callback = CallbackHelper.wrap(
                        ResponseOnlyCommand(
                            listener,
                            commandParams.callback
                        ), logger
                    )
                    val options = commandParams.options
                    it.sendPackageAction(commandParams.packageName, commandParams.actionType, options, callback)
                }
            }

            // The only branch with no caller callback: CompleteFlagCommand gets just the listener
            // and the expiration flag.
            0 -> {
                val commandParams = params as TaskParams
                service?.let {
                    val callback = CallbackHelper.wrap(
                        CompleteFlagCommand(
                            listener,
                            commandParams.shouldHandleExpiration
                        ), logger
                    )
                    val metadata = commandParams.metadata
                    addClientToken(metadata)
                    it.sendTask(commandParams.taskId, metadata, callback)
                }
            }

            else -> {
                // Reached for kind 8 from the secondary constructor and for any value outside 0 to
                // 7, so params must then be a ReAuthErrorCommand.
                val commandParams = params as ReAuthErrorCommand
                // Uses the session connection rather than the service; with no session nothing
                // runs.
                session?.let {
                    // Wrapped with a null logger, unlike the service branches, so the command's
                    // logger is not passed to wrap.
                    val callback = CallbackHelper.wrap(
                        RawCallbackCommand(
                            listener,
                            commandParams.targetCallback
                        ), null
                    )
                    // This object only carries the wrapped callback, which is read back from it
                    // for the authorise step below.
                    val reAuthenticate = ReAuthenticateParams(callback)
                    val connected = it.isConnected
                    val connectionLogger = it.logger
                    // Re-authentication needs an established connection. Without one it logs at
                    // level 1 and returns before the callback is used.
                    if (!connected) {
                        connectionLogger?.log("[Ignite Svc Cxn API] try to call reAuthenticate before authentication", 1)
                        return
                    }
                    // The connection auth callback is attached only when wrap returned an
                    // AuthCallbackReceiver, and it pairs the connection with the no-op and
                    // ignore-error actions.
                    if (callback is AuthCallbackReceiver) {
                        callback.setConnectionAuthCallback(
                            ConnectionAuthCallback(
                                it,
                                ignite.session.NoOpAction.NO_OP,
                                ignite.session.IgnoreErrorAction.IGNORE_ERROR
                            )
                        )
                    }
                    // Runs the authorise step through runSafely with the connection's logger and
                    // Unit as the default result.
                    TypeArgumentResolver.runSafely(
                        Unit,
                        connectionLogger,
                        InstallTaskLambda(
                            it,
                            it.clientSecret,
                            reAuthenticate.callback,
                            1
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds a re-authentication command. Kind 8 lands in the else branch, and service and logger
     * stay null, so only the session is used.
     */
    constructor(session: IgniteConnection?, params: ReAuthErrorCommand) :
            this(params = params, service = null, logger = null, session = session, kind = 8)
}
