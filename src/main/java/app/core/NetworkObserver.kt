package app.core

import android.net.ConnectivityManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Connection status kept by NetworkStateCallback: 0 unknown, 1 connected, 2 lost. Its callers
 * name the state also connectionStatus and flow.
 */
class NetworkObserver {
    lateinit var connectivityManager: ConnectivityManager
    lateinit var networkCallback: ConnectivityManager.NetworkCallback
    lateinit var mutableNetworkState: MutableStateFlow<Int>
    lateinit var networkState: StateFlow<Int>
    val mutableConnectionStatus: MutableStateFlow<Int> get() = mutableNetworkState
    val connectionStatus: StateFlow<Int> get() = networkState
    val flow: StateFlow<Int> get() = networkState
}
