package app.diagnostics

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.core.NetworkObserver
import io.sentry.M_2

/**
 * The type value picks how target is cast and which callbacks act on it.
 */
internal class NetworkStateCallback(
    private val target: Any,
    private val type: Int,
) : ConnectivityManager.NetworkCallback() {

    // Notifies the provider's observers while holding its lock.
    fun notifyObservers() {
        val provider = target as X.a_2
        provider.a()
        (provider.e as io.sentry.util.a_2).a().use {
            @Suppress("UNCHECKED_CAST")
            for (observer in provider.d as ArrayList<M_2>) {
                observer.c()
            }
        }
    }

    override fun onAvailable(network: Network) {
        when (this.type) {
            0 -> {
                super.onAvailable(network)
                // 1 is the status value AnalyticHandler requires before sending.
                val current = (target as NetworkObserver).mutableConnectionStatus
                // Sets status to 1 whatever the previous value. compareAndSet fails only if
                // another thread changed it in between, and then the loop retries.
                while (true) {
                    val prev = current.value as Int
                    if (current.compareAndSet(prev, 1)) break
                }
            }
            2 -> B2.g_2.b(target as B2.g_2, network, true)
            3 -> notifyObservers()
            else -> super.onAvailable(network)
        }
    }

    override fun onUnavailable() {
        // Only type 3 reacts here. Other types defer to super.
        if (this.type == 3) {
            notifyObservers()
        } else {
            super.onUnavailable()
        }
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        when (this.type) {
            0 -> {
                super.onCapabilitiesChanged(network, capabilities)
                // Status is 1 only when the network offers internet and is validated. Otherwise it
                // becomes 2.
                if (
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                ) {
                    val current = (target as NetworkObserver).mutableConnectionStatus
                    while (true) {
                        val prev = (current.value as Int)
                        if (current.compareAndSet(prev, 1)) break
                    }
                } else {
                    val current = (target as NetworkObserver).mutableConnectionStatus
                    while (true) {
                        val prev = current.value as Int
                        if (current.compareAndSet(prev, 2)) break
                    }
                }
            }

            1 -> {
                androidx.work.r_2
                    .d()
                    .a(P0.i_2.a, "Network capabilities changed: $capabilities")
                val tracker = target as P0.h_2
                tracker.c(P0.i_2.a(tracker.f))
            }

            else -> super.onCapabilitiesChanged(network, capabilities)
        }
    }

    override fun onLost(network: Network) {
        // Type 0 sets status 2 on any lost network, even if another is still up. Unknown types
        // notify observers here, while in onAvailable they only call super.
        when (this.type) {
            0 -> {
                super.onLost(network)
                val current = (target as NetworkObserver).mutableConnectionStatus
                while (true) {
                    val prev = current.value as Int
                    if (current.compareAndSet(prev, 2)) break
                }
            }
            1 -> {
                androidx.work.r_2
                    .d()
                    .a(P0.i_2.a, "Network connection lost")
                val tracker = target as P0.h_2
                tracker.c(P0.i_2.a(tracker.f))
            }
            2 -> B2.g_2.b(target as B2.g_2, network, false)
            else -> notifyObservers()
        }
    }
}
