package com.talsano.surveys.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper

/**
 * Network state provider for API 24+ (Android 7.0).
 *
 * Implementation details:
 * - Uses ConnectivityManager.NetworkCallback for asynchronous callbacks
 * - Listens to default network changes
 * - Caches network availability for synchronous access
 * - Checks the network's internet capability
 *
 * @param context Application context for accessing ConnectivityManager
 */
internal class NetworkStateProviderFromApi24(context: Context) :
    ConnectivityManager.NetworkCallback(),
    NetworkStateProvider {
    /**
     * Null if the service is unavailable; then the state stays false and no callback is
     * registered.
     */
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    private val networkObservable = Observable<Boolean>()
    private val mainHandler = Handler(Looper.getMainLooper())

    // Cached network state for synchronous access
    private var networkAvailable: Boolean = false

    init {
        // Initialize with current network state
        val activeNetwork = connectivityManager?.activeNetwork
        // Seeded synchronously because the callback registered below reports asynchronously;
        // without this, reads right after construction would return false.
        networkAvailable =
            if (connectivityManager != null && activeNetwork != null) {
                hasInternetCapability(activeNetwork)
            } else {
                false
            }

        // Register callback to listen to network changes
        connectivityManager?.registerDefaultNetworkCallback(this)
    }

    private fun hasInternetCapability(network: Network): Boolean {
        val capabilities = connectivityManager?.getNetworkCapabilities(network)

        // Check for internet capability
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    private fun updateNetworkState(isAvailable: Boolean) {
        // Skips repeats so observers are not re-notified when a default-network switch reports the
        // same state.
        if (networkAvailable == isAvailable) return

        // The cache changes at once on the callback thread, while observers hear later on the main
        // looper, so isNetworkAvailable can change before they are notified.
        networkAvailable = isAvailable
        // Notify observers on main thread
        mainHandler.post {
            networkObservable.notifyObservers(isAvailable)
        }
    }

    override fun isNetworkAvailable(): Boolean = networkAvailable

    override fun observeNetworkChanges(): Observable<Boolean> = networkObservable

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // Unlike the initial check, capabilities are not consulted here; any available default
        // network counts.
        updateNetworkState(true)
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        updateNetworkState(false)
    }
}
