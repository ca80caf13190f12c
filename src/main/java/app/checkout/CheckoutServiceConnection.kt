package app.checkout

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.checkout.events.ServiceConnectedEvent
import binding.RemoteServiceManager
import binding.ServiceConnectedTask
import binding.ServiceTask
import com.solvivo.paymentlinks.CheckoutActivity
import logging.SdkLogger

// Kind 0 binds the checkout service of a CheckoutActivity; any other kind forwards to a RemoteServiceManager.
class CheckoutServiceConnection(
    private val owner: Any,
    private val kind: Int
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        when (kind) {
            0 -> {
                // A wrong owner or binder type for kind 0 throws ClassCastException.
                owner as CheckoutActivity
                val boundService = binder as CheckoutBinder
                // The bound service then reports purchases straight to the activity's listener.
                boundService.service.listener = owner.purchaseListener
                SdkLogger.log(ServiceConnectedEvent)
            }
            else -> {
                owner as RemoteServiceManager
                owner.logger.info("ServiceConnectionImpl.onServiceConnected(%s)", name)
                // The work is posted to the manager's handler rather than run in this callback.
                owner.handler().post(ServiceConnectedTask(this, binder))
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        when (kind) {
            0 -> {
                owner as CheckoutActivity
                // Unbind first, then clear both references so the next bind starts from null.
                owner.serviceConnection?.let { owner.unbindService(it) }
                owner.serviceConnection = null
                owner.checkoutService = null
            }
            else -> {
                owner as RemoteServiceManager
                owner.logger.info("ServiceConnectionImpl.onServiceDisconnected(%s)", name)
                // Posted like the connect case, with ServiceTask given 0.
                owner.handler().post(ServiceTask(this, 0))
            }
        }
    }
}
