package app.receiver

import receiver.SdkBroadcastReceiver
import H.a_2
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import app.restore.ActivityHost
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.error.Error
import com.google.firebase.crashlytics.internal.common.k_2
import ignite.service.ApplicationContext
import menu.MenuItemWrapper
import y.j_2

abstract class SdkReceiverBase {

    // Holds the activity host, the logger or the menu item cache, depending on the constructor.
    var host: Any? = null

    // Holds the context or the registered broadcast receiver.
    var receiver: Any? = null

    constructor(context: Context) {
        this.receiver = context
    }

    constructor(activityHost: ActivityHost) {
        this.host = activityHost
    }

    constructor(applicationContext: ApplicationContext, logger: k_2?) {
        this.receiver = applicationContext
        this.host = logger
    }

    abstract fun getIntentFilter(): IntentFilter

    abstract fun getRequestType(): Int

    abstract fun refresh()

    fun registerSdkReceiver() {
        // Unregistering first avoids leaving two registrations of the receiver on a repeated call.
        unregisterSdkReceiver()
        val intentFilter = getIntentFilter()
        // With no actions nothing is registered, and any earlier registration has already been
        // dropped.
        if (intentFilter.countActions() == 0) {
            return
        }
        if ((receiver as SdkBroadcastReceiver?) == null) {
            receiver = SdkBroadcastReceiver(this, 2)
        }
        with(host as ActivityHost) {
            context.registerReceiver(receiver as SdkBroadcastReceiver, intentFilter)
        }

    }


    fun unregisterSdkReceiver() {
        val sdkBroadcastReceiver = receiver as SdkBroadcastReceiver?
        if (sdkBroadcastReceiver != null) {
            // Unregistering a receiver the context does not hold throws IllegalArgumentException;
            // it is swallowed so the field is still cleared.
            try {
                (host as ActivityHost).context.unregisterReceiver(sdkBroadcastReceiver)
            } catch (unused: IllegalArgumentException) {
            }
            receiver = null
        }
    }

    fun wrapMenuItem(menuItem: MenuItem): MenuItem {
        // Only a_2 items are wrapped; any other item is returned unchanged.
        return if (menuItem !is a_2) {
            menuItem
        } else {
            val supportMenuItem = menuItem
            // The cache is created on the first wrap.
            if ((host as j_2<*, *>?) == null) {
                host = j_2<Any?, Any?>(0)
            }
            // One wrapper is kept per item, so repeated calls return the same instance.
            var menuItemWrapper = (host as j_2<a_2, MenuItem>).get(supportMenuItem) as MenuItem?
            if (menuItemWrapper == null) {
                menuItemWrapper = MenuItemWrapper(receiver as Context, supportMenuItem)
                (host as j_2<a_2, MenuItem>).put(supportMenuItem, menuItemWrapper)
            }
            menuItemWrapper
        }
    }

    fun validateMetadata(
        isServiceConnected: Boolean,
        metadataBundle: Bundle,
        iResponseCallback: IResponseCallback? = null,
        clientId: String? = null,
        loggerDebugMessage: String
    ): Boolean {
        // The size check comes first, so a bundle with more than five entries fails with code 23
        // even when connected.
        val error3 = if (metadataBundle.size() > 5) {
            Pair<String, Error>(
                first = "Metadata is not valid",
                second = Error(
                    23,
                    "Metadata is not valid",
                    clientId,
                    metadataBundle.getString("partnerMetadata")
                )
            )
        } else if (isServiceConnected) {
            Pair<String?, Error?>(first = null, second = null)
        } else {
            Pair<String?, Error?>(
                first ="Ignite Service is not connected",
                second = Error(
                    25,
                    "Ignite Service is not connected",
                    clientId,
                    metadataBundle.getString("partnerMetadata")
                )
            )
        }

        val first = error3.first
        val second = error3.second
        // Invalid only when both are set: logs, notifies the callback if any, and returns false.
        return if (first != null && second != null) {
            Log.e("[Ignite Services SDK]", first)
            iResponseCallback?.onError(second)
            val host = host as k_2?
            if (host != null) {
                val str13: String = "$loggerDebugMessage $first"
                host.E(str13, 1)
            }
            false
        } else {
            true
        }
    }

    companion object {
        @JvmStatic
        fun putSdkVersion(bundle: Bundle) {
            bundle.putString("com.welsavel.ignite.service.extras.SDK_VERSION_NAME", "4.1.7")
        }

    }
}
