package callbacks

import app.ignite.response.ActionResponseHandler
import app.ignite.response.AppDetailsHandler
import app.ignite.response.AppListHandler
import app.ignite.response.CancelResponseHandler
import app.ignite.response.CompleteFlagCommand
import app.ignite.response.ConnectionAuthCommand
import app.ignite.response.InstallCallbackAdapter
import app.ignite.response.InventoryResponseHandler
import app.ignite.response.JsonResponseHandler
import app.ignite.response.PropertiesResponseHandler
import app.ignite.response.RawCallbackCommand
import app.ignite.response.ResponseDispatchCommand
import app.ignite.response.ResponseForwardCommand
import app.ignite.response.ResponseNotifyCommand
import app.ignite.response.ResponseOnlyCommand
import app.ignite.response.ResponseRelayCommand
import app.ignite.response.ResponseRetryCommand
import app.ignite.response.ResponseTrackCommand
import app.ignite.response.TaskInfoResponseHandler
import app.core.TypeArgumentResolver
import ignite.log.IgniteLogger
import ignite.service.ResultCallback

/**
 * Turns a request step's reply descriptor into the handler the service calls back.
 */
object CallbackHelper {
    fun wrap(command: TypeArgumentResolver, logger: IgniteLogger?): ResultCallback = when (command) {
        is ResponseDispatchCommand -> AppDetailsHandler(logger, command.commandCompleteListener, command.responseCallback, command.notifyOnSuccess)
        is ResponseRelayCommand -> AppListHandler(logger, command.commandCompleteListener, command.responseCallback, command.notifyOnSuccess)
        is ResponseForwardCommand -> InventoryResponseHandler(logger, command.commandCompleteListener, command.responseCallback, command.notifyOnSuccess)
        is ResponseNotifyCommand -> PropertiesResponseHandler(logger, command.commandCompleteListener, command.responseCallback, command.notifyOnSuccess)
        is ResponseTrackCommand -> TaskInfoResponseHandler(logger, command.commandCompleteListener, command.responseCallback, command.notifyOnSuccess)
        is ResponseRetryCommand -> InstallCallbackAdapter(logger, command.commandCompleteListener, command.responseCallback, command.notifyOnSuccess)
        is ResponseOnlyCommand -> ActionResponseHandler(logger, command.commandCompleteListener, command.responseCallback)
        is CompleteFlagCommand -> CancelResponseHandler(logger, command.commandCompleteListener, command.notifyOnComplete)
        is RawCallbackCommand -> JsonResponseHandler(command.commandCompleteListener, command.rawCallback)
        is ConnectionAuthCommand -> JsonResponseHandler(null, null).apply {
            setConnectionAuthCallback(command.connectionAuthCallback)
        }
        else -> throw IllegalArgumentException("No reply handler for ${command.javaClass.simpleName}")
    }
}
