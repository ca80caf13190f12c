/*
 * A process-wide singleton that holds SDK state: session info with a random trace id, the caller's
 * config, version and device details, and a connectivity observer. initialize must run before the
 * lateinit properties are read. It fills the session from manifest metadata, replaces any earlier
 * network callback, builds the version and device models, and then starts a logging-config fetch
 * in the background. initialize does not set sdkConfig or bootLogModel. isWebViewMode reads only
 * sdkConfig.
 */
package com.solvivo.paymentlinks.config

import app.checkout.events.BrowserMode
import app.core.NetworkObserver
import app.diagnostics.AnalyticHandler as AnalyticsHandler
import app.diagnostics.CrashHandler
import app.diagnostics.NetworkStateCallback
import app.diagnostics.PlatformCompat
import app.paymentlinks.dto.BootResponseDTO
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.solvivo.paymentlinks.models.BootLogModel
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.DeviceInfoModel
import com.solvivo.paymentlinks.models.ScreenInfoModel
import com.solvivo.paymentlinks.models.SessionInfoModel
import com.solvivo.paymentlinks.models.VersionInfoModel
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.logging.AcLogger

object
ConfigManager {
    // This is lateinit, so reading crashHandler before initialize throws
    // UninitializedPropertyAccessException.
    internal lateinit var storage: CrashHandler
    internal val crashHandler: CrashHandler get() = storage
    // Each initialize call replaces this. The isInitialized check below lets a repeated call
    // unregister the previous callback first.
    internal lateinit var networkObserver: NetworkObserver
    internal lateinit var versionInfoModel: VersionInfoModel
    internal lateinit var deviceInfoModel: DeviceInfoModel
    var configModel: ConfigModel? = null
    internal var bootLogModel: BootLogModel? = null
    internal val bootLogUrls: BootLogModel? get() = bootLogModel
    var sdkConfig: BootResponseDTO? = null

    // The trace id is created when the object first loads. resetTraceId swaps only traceId, so
    // customerId and the engine fields set by initialize are kept.
    val sessionInfo = SessionInfoModel(traceId = UUID.randomUUID().toString())

    fun resetTraceId() {
        sessionInfo.traceId = UUID.randomUUID().toString()
    }

    fun initialize(
        context: Context,
        config: ConfigModel,
        customerId: String
    ) {
        sessionInfo.apply {
            this.customerId = customerId
        }
        val packageManager = context.packageManager
        val appInfo = packageManager.getApplicationInfo(
            context.packageName, PackageManager.GET_META_DATA
        )
        // With no metadata bundle, the engine fields keep their earlier values. An empty string
        // counts as missing: the name falls back to "native", the version to null and the SDK
        // version to the literal default.
        appInfo.metaData?.let { bundle ->
            sessionInfo.engineName = bundle.getString("com.solvivo.paymentlinks.ENGINE_NAME")?.takeIf { it.isNotEmpty() } ?: "native"
            sessionInfo.engineVersion = bundle.getString("com.solvivo.paymentlinks.ENGINE_VERSION_NAME")?.takeIf { it.isNotEmpty() }
            sessionInfo.engineSdkVersion = bundle.getString("com.solvivo.paymentlinks.ENGINE_SDK_VERSION")?.takeIf { it.isNotEmpty() } ?: "1.6.0"
        }

        this.configModel = config

        val storage = CrashHandler(context)
        this.storage = storage

        // The previous callback is unregistered before a new one is registered, so calling
        // initialize twice leaves only one active callback.
        if (::networkObserver.isInitialized) {
            val previousObserver = networkObserver
            AcLogger.v(tag = "NetworkObserver.unregister", message = "Unregistering network callback.")
            previousObserver.connectivityManager.unregisterNetworkCallback(previousObserver.networkCallback)
        }
        val observer = NetworkObserver()
        // The state starts at 0. Lazily sharing starts with the first collector, and the flow
        // reports 0 until the callback updates it.
        observer.mutableNetworkState = MutableStateFlow(0)
        // Read-only view of the connectivity state
        observer.networkState = observer.mutableNetworkState.stateIn(
            CoroutineScope(SupervisorJob()),
            SharingStarted.Lazily,
            0,
        )
        // The callback is stored on the observer so a later initialize can pass the same instance
        // to unregisterNetworkCallback.
        val callback = NetworkStateCallback(observer, 0)
        observer.networkCallback = callback
        // This matches networks that have internet and are validated. Listing several transports
        // makes any one of Wi-Fi, Ethernet or cellular enough.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build()
        // The manager is kept on the observer because the unregister step above reads it from
        // there.
        val connectivityManager = context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
        observer.connectivityManager = connectivityManager
        connectivityManager.registerNetworkCallback(request, callback)
        this.networkObserver = observer

        this.versionInfoModel = try {
            // From API 33 the flags overload is used; earlier versions use the int overload with
            // 0. A failure is printed and rethrown, so initialize stops with the observer already
            // registered and configModel already set.
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PlatformCompat.packageInfoFlags(),
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }

            // A null versionName becomes "Unknown".
            VersionInfoModel(
                versionName =
                    packageInfo.versionName
                        ?: "Unknown",
                appPackage = context.packageName,
            )
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }

        // The device id persists in private prefs. If it is missing or empty, a new UUID is
        // written asynchronously with apply, and it stays stable across launches until app data is
        // cleared.
        val prefs = context.getSharedPreferences("ac_app_prefs", Context.MODE_PRIVATE)
        var guid = prefs.getString("ac_player_guid", null)
        if (guid.isNullOrEmpty()) {
            guid = UUID.randomUUID().toString()
            prefs.edit().putString("ac_player_guid", guid).apply()
        }

        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // This is the API level as a string, for example "33", not the release name.
        val osVersion = Build.VERSION.SDK_INT.toString()
        val osName = "android"

        val metrics = context.resources.displayMetrics
        val screenWidthPx = metrics.widthPixels
        val screenHeightPx = metrics.heightPixels
        val dpi = metrics.densityDpi
        // Any value other than portrait, including undefined, is reported as "landscape".
        val orientationValue =
            if (context.resources.configuration.orientation ==
                android.content.res.Configuration.ORIENTATION_PORTRAIT
            ) {
                "portrait"
            } else {
                "landscape"
            }

        // The screen values are a snapshot taken at initialize; later rotation does not update
        // them.
        deviceInfoModel =
            DeviceInfoModel(
                deviceId = guid,
                deviceModel = model,
                deviceManufacturer = manufacturer,
                platform = osName,
                platformVersion = osVersion,
                screenInfoModel =
                    ScreenInfoModel(
                        widthPx = screenWidthPx,
                        heightPx = screenHeightPx,
                        densityDpi = dpi,
                        orientation = orientationValue,
                    ),
            )

        // The fetch runs on the Default dispatcher and is not awaited, so initialize returns
        // before it finishes.
        CoroutineScope(Dispatchers.Default).launch {
            AnalyticsHandler.fetchAndApplyLoggingConfig()
        }

        AcLogger.v(tag = "ConfigManager.initialize", message = "Configuration Initialized")
    }

    // This is true only when every link in the chain is non-null and browserMode equals WEBVIEW. A
    // null sdkConfig gives false.
    fun isWebViewMode(): Boolean {
        return sdkConfig
            ?.settings
            ?.presentation
            ?.browserMode == BrowserMode.BROWSER_MODE_WEBVIEW
    }
}
