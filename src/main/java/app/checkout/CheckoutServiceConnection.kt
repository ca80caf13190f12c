/*
 * Connects a CheckoutActivity to its bound checkout service. On connect, kind 0 hands the
 * activity's purchase listener to the service and logs the event. On disconnect, it unbinds the
 * service and clears the activity's connection and service references. Other kinds do nothing in
 * either callback.
 */
package app.checkout

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import app.checkout.events.ServiceConnectedEvent
import checkout.CheckoutBinder
import com.solvivo.paymentlinks.CheckoutActivity
import app.logging.AcLogger

// Binds the checkout service of a CheckoutActivity.
class CheckoutServiceConnection(
    private val owner: CheckoutActivity,
    private val kind: Int = 0
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        when (kind) {
            0 -> {
                val boundService = binder as CheckoutBinder
                boundService.service.listener = owner.purchaseListener
                AcLogger.log(ServiceConnectedEvent)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        when (kind) {
            0 -> {
                // let skips unbinding when no connection is stored.
                owner.serviceConnection?.let { owner.unbindService(it) }
                owner.serviceConnection = null
                owner.checkoutService = null
            }
        }
    }
}
