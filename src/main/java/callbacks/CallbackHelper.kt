/*
 * Picks the result callback the service calls back with by testing the descriptor's class in a
 * fixed order. The typed handlers get the logger, the completion listener, the client's callback
 * and, for most of them, the notify-on-success flag. Raw and connection-auth descriptors both end
 * in a JsonResponseHandler. Any other descriptor throws IllegalArgumentException naming its simple
 * class name. The List checks tell whether a model property is declared as a List.
 */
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
import com.google.firebase.crashlytics.internal.common.IgniteLogger
import ignite.service.ResultCallback
import kotlin.reflect.KProperty

/**
 * Turns a request step's reply descriptor into the handler the service calls back.
 */
@Suppress("UNCHECKED_CAST")
object CallbackHelper {
    /**
     * Casts the client's callback to Any? type arguments, so every handler constructor accepts it
     * whatever its generic types; a null callback stays null.
     */
    private fun any(callback: com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback<*, *, *>?) =
        callback as com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback<Any?, Any?, Any?>?

    fun wrap(command: TypeArgumentResolver, logger: IgniteLogger?): ResultCallback = when (command) {
        is ResponseDispatchCommand -> AppDetailsHandler(logger, command.commandCompleteListener, any(command.responseCallback), command.notifyOnSuccess)
        is ResponseRelayCommand -> AppListHandler(logger, command.commandCompleteListener, any(command.responseCallback), command.notifyOnSuccess)
        is ResponseForwardCommand -> InventoryResponseHandler(logger, command.commandCompleteListener, any(command.responseCallback), command.notifyOnSuccess)
        is ResponseNotifyCommand -> PropertiesResponseHandler(logger, command.commandCompleteListener, any(command.responseCallback), command.notifyOnSuccess)
        is ResponseTrackCommand -> TaskInfoResponseHandler(logger, command.commandCompleteListener, any(command.responseCallback), command.notifyOnSuccess)
        is ResponseRetryCommand -> InstallCallbackAdapter(logger, command.commandCompleteListener, any(command.responseCallback), command.notifyOnSuccess)
        is ResponseOnlyCommand -> ActionResponseHandler(logger, command.commandCompleteListener, any(command.responseCallback))
        is CompleteFlagCommand -> CancelResponseHandler(logger, command.commandCompleteListener, command.notifyOnComplete)
        is RawCallbackCommand -> JsonResponseHandler(command.commandCompleteListener, command.rawCallback)
        is ConnectionAuthCommand -> JsonResponseHandler(null, null).apply {
            // A connection-auth descriptor has no listener or raw callback, so the handler gets
            // nulls and only the connection-auth callback.
            setConnectionAuthCallback(command.connectionAuthCallback)
        }
        else -> throw IllegalArgumentException("No reply handler for ${command.javaClass.simpleName}")
    }

    /** True for a List property. */
    fun isList(property: KProperty<*>): Boolean = property.returnType.classifier == List::class

    /**
     * isListProperty and isListType equal isList. Only the classifier List::class matches, so a
     * List<String>? property is true while an ArrayList or Collection property is false.
     */
    fun isListProperty(property: KProperty<*>) = isList(property)

    fun isListType(property: KProperty<*>) = isList(property)
}
