/*
 * Receives two kinds of intent: a first launch carrying a url extra, which picks a checkout plugin
 * from the browser-mode settings and launches it, and a later intent whose data URI is a plugin
 * result, which goes to the plugin named by pluginType. pluginType links the two, so it is set in
 * launchPlugin and saved in onSaveInstanceState. Every entry point checks
 * CheckoutController.instance and finishes the activity when it is null. For plugins other than
 * the webview one, launchPlugin may also start and bind CheckoutService, and onDestroy stops it
 * again.
 */
package com.solvivo.paymentlinks

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.core.os.bundleOf
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import app.diagnostics.ForegroundServicePermission

import app.diagnostics.FailureResult
import app.diagnostics.SuccessResult

import app.checkout.CheckoutController
import app.checkout.CheckoutServiceConnection
import app.checkout.events.BrowserMode
import app.checkout.events.CheckoutOpenFailedLog
import app.checkout.events.EventCheckoutOpened
import app.checkout.events.ServiceStartDeniedLog
import app.checkout.events.ServiceStartErrorLog
import app.checkout.events.SdkError

import app.plugins.PluginHelper

import compat.ForegroundServiceStarter

import app.logging.AcLogger

import com.solvivo.paymentlinks.config.ConfigManager

/**
 * This class represents an activity responsible for handling the checkout process.
 * It provides functionality for managing the lifecycle of the activity, including setting up the UI,
 * launching the appropriate payment plugin based on the browser mode, and handling incoming URI intents.
 */
class CheckoutActivity : ComponentActivity() {
    /**
     * Assigned in launchPlugin and kept across a recreation of the activity; empty, so that no
     * plugin matches, before any launch.
     */
    private var pluginType = ""
    private var serviceIntent: Intent? = null
    internal var serviceConnection: CheckoutServiceConnection? = null
    internal var checkoutService: CheckoutService? = null
    internal val purchaseListener get() = CheckoutController.instance?.checkoutCallback
    private val helper = PluginHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every later step reads the controller, so without it the activity closes before any
        // window setup or intent handling.
        if (CheckoutController.instance == null) {
            finish()
            return
        }
        val sessionInfo = ConfigManager.sessionInfo
        if (sessionInfo.isPortraitLockEnabled) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // The window is transparent and has no system bars; a swipe brings the bars back only for
        // a short time.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.statusBarColor = Color.TRANSPARENT
        WindowCompat.setDecorFitsSystemWindows(window, true)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.statusBars())
        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        AcLogger.log(
            tag = "CheckoutActivity.onCreate",
            message = "Browser activity created"
        )
        // This is restored before handleIntent runs, so a result URI sent to a recreated activity
        // is still routed to the plugin that was launched.
        pluginType = savedInstanceState?.getString("plugin_type").orEmpty()
        handleIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("plugin_type", pluginType)
    }

    private fun handleIntent(intent: Intent) {
        val uri = intent.data
        val url = intent.getStringExtra("url_key")
        AcLogger.log(
            tag = "CheckoutActivity.handleIntent",
            message = "Intent handler triggered, data: $uri, url: $url"
        )
        // The data URI is checked first, so an intent that has both a data URI and a url extra is
        // treated as a plugin result, and the url is ignored.
        when {
            // Plugin result
            uri != null -> {
                // If no plugin matches, nothing is forwarded, but the activity still finishes.
                CheckoutController.instance?.findPlugin(pluginType)?.handleIntent(uri)
                finish()
            }

            // Start checkout
            CheckoutController.instance != null -> {
                // Removing the url extra from this Intent object means handling the same object
                // again finds no url and takes the finish path instead of launching a second time.
                intent.removeExtra("url_key")
                url?.let { launchPlugin(url) } ?: run {
                    // No action taken
                    AcLogger.log(
                        tag = "CheckoutActivity.handleIntent",
                        message = "No action taken, finishing."
                    )
                    finish()
                }
            }

            // No active checkout
            else -> finish()
        }
    }

    /**
     * The purchase id in the input bundle is null when there is no controller.
     */
    private fun launchPlugin(url: String) {
        val input = bundleOf("plugin_param_url" to url).apply {
            putString("plugin_param_purchase_id", CheckoutController.instance?.getCurrentPurchaseId())
        }
        val browserMode = ConfigManager.sdkConfig?.settings?.presentation?.browserMode
        // An external browser mode wins over webview mode. For example, BROWSER_MODE_EXTERNAL
        // picks the external plugin even when isWebViewMode() is true. If neither applies, the
        // Chrome tab plugin is used.
        pluginType = when {
            // FORCED_EXTERNAL browser
            browserMode == BrowserMode.BROWSER_MODE_EXTERNAL -> "plugin_checkout_external"
            ConfigManager.isWebViewMode() -> "plugin_checkout_webview"
            // Default Chrome tab
            else -> "plugin_checkout_chrome_tab"
        }
        // The foreground service is tried only for non-webview plugins and only when the session
        // enables it. If the permission check fails, it is only logged, and the plugin launch
        // below still goes ahead.
        if (pluginType != "plugin_checkout_webview" && ConfigManager.sessionInfo.isCheckoutServiceEnabled) {
            // Checkout service start attempt
            when (val result = ForegroundServicePermission.check(this)) {
                is SuccessResult -> {
                    AcLogger.log(
                        tag = "CheckoutActivity.startCheckoutService",
                        message = "Starting foreground service",
                    )
                    serviceConnection = CheckoutServiceConnection(this)
                    serviceIntent = Intent(this, CheckoutService::class.java)
                    // The service is started first and then bound with a
                    // CheckoutServiceConnection, which keeps a reference to this activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ForegroundServiceStarter.start(this, serviceIntent!!)
                    else startService(serviceIntent!!)
                    bindService(serviceIntent!!, serviceConnection!!, Context.BIND_DEBUG_UNBIND)
                }

                is FailureResult -> when (result.failureType) {
                    // A failureType other than 0 or 1 is not logged at all.
                    0 -> AcLogger.log(ServiceStartErrorLog)
                    1 -> AcLogger.log(ServiceStartDeniedLog)
                }
            }
        }
        AcLogger.log(
            tag = "CheckoutActivity.launchPlugin",
            message = "Launching plugin - $pluginType",
        )
        CheckoutController.instance?.findPlugin(pluginType)?.let {
            it.log(
                tag = "${it.getTag()}.launch",
                message = "Setting lifecycle observer (state - ${lifecycle.currentState})"
            )
            // The plugin's observer is cleared before obtainObserver, and the new observer is
            // added to this activity's lifecycle before launch.
            it.observer = null
            lifecycle.addObserver(it.obtainObserver())
            it.launch(this, input)
        } ?: run {
            // When the chosen plugin is not registered, the controller reports CHECKOUT_FAILED
            // with returnToPrevious set. This method does not finish the activity itself.
            CheckoutController.instance?.handleCheckoutError(
                logEvent = CheckoutOpenFailedLog(SdkError.CHECKOUT_FAILED.formatMessage()),
                analyticsEvent = EventCheckoutOpened(CheckoutController.instance?.getCurrentPurchaseId()),
                sdkError = SdkError.CHECKOUT_FAILED,
                orderResponse = null,
                returnToPrevious = true
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The controller can be gone by the time the activity comes back to the foreground, so the
        // activity closes then.
        if (CheckoutController.instance == null) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only data URIs are forwarded here. There is no finish, the url extra is not read, and
        // setIntent is not called, so the intent property keeps the first launch intent.
        intent?.data?.let { uri ->
            CheckoutController.instance?.findPlugin(pluginType)?.handleIntent(uri)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // serviceIntent is set only when launchPlugin started the service, so the service is
        // stopped only in that case.
        serviceIntent?.let {
            stopService(it)
        }
    }
}
