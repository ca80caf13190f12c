/*
 * Writes connectivity changes into a NetworkObserver's mutableConnectionStatus. It sets 1 when a
 * network becomes available or reports both internet and validated, and 2 when either capability
 * is missing or a network is lost. Only type 0 casts target to NetworkObserver; any other type
 * passes every callback through to the platform default. Each write is a compareAndSet retry loop,
 * so the status ends at the new value even if another thread changed it in between.
 */
package app.diagnostics

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.core.NetworkObserver

/**
 * Type 0 keeps a NetworkObserver's connection status; other types only call super.
 */
internal class NetworkStateCallback(
    private val target: Any,
    private val type: Int,
) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        when (this.type) {
            0 -> {
                super.onAvailable(network)
                // For type 0, target must be a NetworkObserver, or this cast throws
                // ClassCastException.
                val current = (target as NetworkObserver).mutableConnectionStatus
                while (true) {
                    // The cast assumes the status flow holds Int values.
                    val prev = current.value as Int
                    if (current.compareAndSet(prev, 1)) break
                }
            }
            else -> super.onAvailable(network)
        }
    }

    /**
     * Does nothing beyond super for every type, so the status is left unchanged.
     */
    override fun onUnavailable() {
        super.onUnavailable()
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        when (this.type) {
            0 -> {
                super.onCapabilitiesChanged(network, capabilities)
                // Both capabilities are required: a network that has internet but is not yet
                // validated sets 2.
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

            else -> super.onCapabilitiesChanged(network, capabilities)
        }
    }

    override fun onLost(network: Network) {
        // Type 0 sets status 2 on any lost network, even if another is still up.
        when (this.type) {
            0 -> {
                super.onLost(network)
                val current = (target as NetworkObserver).mutableConnectionStatus
                while (true) {
                    val prev = current.value as Int
                    if (current.compareAndSet(prev, 2)) break
                }
            }
            else -> super.onLost(network)
        }
    }
}
