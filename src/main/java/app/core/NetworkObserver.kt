package app.core

import android.net.ConnectivityManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Connection status kept by NetworkStateCallback: 0 unknown, 1 connected, 2 lost.
 */
class NetworkObserver {
    lateinit var connectivityManager: ConnectivityManager
    lateinit var networkCallback: ConnectivityManager.NetworkCallback
    lateinit var mutableConnectionStatus: MutableStateFlow<Int>
    lateinit var connectionStatus: StateFlow<Int>
}
