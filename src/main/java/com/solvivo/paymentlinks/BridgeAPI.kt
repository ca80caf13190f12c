package com.solvivo.paymentlinks

import android.content.Context

import app.payments.async.AppDispatchers
import async.ScopeFactory

import app.checkout.CheckoutController
import app.checkout.PurchaseFailedForwarder

import app.checkout.events.SdkError

import app.plugins.ISolviVoPlugin

import app.logging.AcLogger

import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.ConfigModel

class BridgeAPI {
    companion object {
        const val TAG = "BridgeAPI"

        /**
         * Runs block, and if it throws, reports error through handler. If the handler throws too,
         * it retries with SdkError.UNKNOWN and reports both failures. runCatching runs each stage
         * at once on the calling thread; the created scope is only its receiver.
         */
        private fun wrap(block: () -> Unit, handler: (SdkError) -> Unit, error: SdkError) {
            ScopeFactory.create(AppDispatchers.background).runCatching {
                block()
            }.onFailure { blockError ->
                ScopeFactory.create(AppDispatchers.background).runCatching {
                    handler(error)
                    // Logged after the handler returns. If the handler throws, this line is
                    // skipped and blockError is reported together with handlerError instead.
                    AcLogger.log(tag = "BridgeAPI.wrap()", message = blockError.message, error = blockError)
                }.onFailure { handlerError ->
                    ScopeFactory.create(AppDispatchers.background).runCatching {
                        // Fallback to default handler if callback failed
                        handler(SdkError.UNKNOWN)
                        // Both the original failure and the handler's own failure are sent in one
                        // report.
                        ConfigManager.crashHandler.report(listOf(blockError, handlerError))
                    }.onFailure { nothingCouldHelp ->
                        if (ConfigManager.sessionInfo.isDebugEnabled) {
                            // Last resort: all three errors are printed only when debug is on, and
                            // are otherwise dropped.
                            listOf(blockError, handlerError, nothingCouldHelp).forEach { error ->
                                AcLogger.log(tag = "BridgeAPI.wrap()", message = error.message.toString())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set only by init. The openCheckout and getPricePoints overloads build callback references
     * before calling wrap, so calling them before init throws to the caller instead of reaching a
     * handler.
     */
    private lateinit var callback: ICheckoutPurchase

    /**
     * Registers a plugin for this session.
     * @param plugin The [ISolviVoPlugin] instance to register.
     * @return The list returned by the controller, or null if there is no controller or registration failed.
     */
    fun registerPlugin(plugin: ISolviVoPlugin): List<String>? =
        try {
            ConfigManager.resetTraceId()
            // Null means either no controller exists yet or registration threw, because exceptions
            // are logged and mapped to null.
            CheckoutController.instance?.registerPlugin(plugin)
        } catch (ex: Exception) {
            AcLogger.log(
                tag = "BridgeAPI.registerPlugin()",
                message = "Failed to registerPlugin(${plugin.getTag()})." +
                        "\n${ex.message}" +
                        "\n${ex.stackTraceToString()}",
            )
            null
        }

    /**
     * Checks the capabilities reported by the active checkout controller.
     * @return The reported capability flag, or null if there is no controller or the check failed.
     */
    fun checkCapabilities(): Boolean? =
        try {
            ConfigManager.resetTraceId()
            CheckoutController.instance?.checkCapabilities()
        } catch (ex: Exception) {
            AcLogger.log(
                tag = "BridgeAPI.checkCapabilities()",
                message = "Failed to checkCapabilities. ${ex.message}" +
                        "\n${ex.stackTraceToString()}"
            )
            null
        }

    /**
     * Initializes the checkout SDK.
     * @param context The context used for initialization.
     * @param configModel The configuration settings for initialization.
     * @param customerId The identifier of the customer.
     * @param callback A listener to handle purchase callbacks.
     */
    fun init(
        context: Context,
        configModel: ConfigModel,
        customerId: String,
        callback: ICheckoutPurchase
    ) {
        // Stored before the wrapped initialization, so later calls can route failures even if
        // initialization itself fails.
        this.callback = callback
        ConfigManager.resetTraceId()
        // Initialization failures reach onInitializeFailed with SdkError.INIT_FAILED rather than the
        // generic error.
        wrap(
            block = {
                CheckoutController.initialize(context, configModel, customerId, callback)
            },
            handler = callback::onInitializeFailed,
            error = SdkError.INIT_FAILED
        )
    }

    /**
     * Opens the checkout process for a session, purchase and URL.
     * @param sessionToken The token of the checkout session.
     * @param purchaseId The unique identifier for the purchase.
     * @param url The URL for the checkout page.
     */
    fun openCheckout(
        sessionToken: String,
        purchaseId: String,
        url: String
    ) {
        ConfigManager.resetTraceId()
        wrap(
            block = {
                CheckoutController.instance?.openCheckout(sessionToken, purchaseId, url)
            },
            handler = PurchaseFailedForwarder(callback),
            error = SdkError.UNKNOWN
        )
    }

    /**
     * Opens the checkout process for a specified purchase and URL.
     * @param purchaseId The unique identifier for the purchase.
     * @param parsedUrl The URL for the checkout page.
     */
    fun openCheckout(
        purchaseId: String,
        parsedUrl: String
    ) {
        ConfigManager.resetTraceId()
        wrap(
            block = {
                CheckoutController.instance?.openCheckout(purchaseId, parsedUrl)
            },
            handler = PurchaseFailedForwarder(callback),
            error = SdkError.UNKNOWN
        )
    }

    /**
     * Retrieves the price points and product offers, if applicable.
     */
    fun getPricePoints() {
        ConfigManager.resetTraceId()
        wrap(
            block = {
                CheckoutController.instance?.getPricePoints()
            },
            handler = callback::onPricePointsFail,
            error = SdkError.UNKNOWN
        )
    }

    /**
     * Sets the browser mode for the checkout process.
     * @param browserMode The desired browser mode to set.
     * @return The updated browser mode as a string.
     */
    fun setBrowserMode(browserMode: String): String? =
        try {
            ConfigManager.resetTraceId()
            CheckoutController.instance?.setBrowserMode(browserMode)
        } catch (ex: Exception) {
            AcLogger.log(
                tag = "BridgeAPI.setBrowserMode()",
                message = "Failed to set browserMode. [${ex.message}]" +
                        "\n${ex.stackTraceToString()}"
            )
            null
        }

    /**
     * Enable or disable the usage of checkout service, overriding the default setting.
     * @param isEnabled True to enable the checkout service, false to disable it.
     * @return The updated setting for the checkout service.
     */
    fun setCheckoutServiceMode(isEnabled: Boolean): Boolean {
        ConfigManager.resetTraceId()
        return try {
            // Without a controller the argument is ignored and the stored session flag is returned
            // unchanged.
            CheckoutController.instance?.setCheckoutServiceMode(isEnabled)
                ?: ConfigManager.sessionInfo.isCheckoutServiceEnabled
        } catch (ex: Exception) {
            AcLogger.log(
                tag = "BridgeAPI.setCheckoutServiceMode()",
                message = "Failed to setCheckoutServiceMode($isEnabled). [${ex.message}]" +
                        "\n${ex.stackTraceToString()}"
            )
            // On failure the stored flag is returned, so callers should compare it with isEnabled
            // to know whether the change took.
            ConfigManager.sessionInfo.isCheckoutServiceEnabled
        }
    }

    /**
     * Gets the current SDK version of the engine.
     * @return The SDK version as a string.
     */
    fun getSdkVersion(): String? =
        if (CheckoutController.instance != null) ConfigManager.sessionInfo.engineSdkVersion
        else null

    /**
     * Enable or disable the debug mode.
     * @param isDebugEnabled A boolean flag indicating whether debug mode should be enabled (true) or disabled (false).
     * @return The updated debug mode setting.
     */
    fun setDebugMode(isDebugEnabled: Boolean): Boolean {
        ConfigManager.resetTraceId()
        // The setting changes only while a controller exists; otherwise the current value is
        // returned and the argument is ignored.
        return if (CheckoutController.instance != null) {
            AcLogger.log(tag = "CheckoutController.setDebugMode", message = "Debug mode set: $isDebugEnabled")
            // apply returns sessionInfo itself, so the value read back is whatever the setter
            // stored.
            ConfigManager.sessionInfo.apply { this.isDebugEnabled = isDebugEnabled }.isDebugEnabled
        } else {
            ConfigManager.sessionInfo.isDebugEnabled
        }
    }

    /**
     * Enable or disable the portrait mode lock on the checkout screen, overriding the default setting.
     * @param isPortraitLockEnabled A boolean flag indicating whether portrait mode lock should be enabled (true) or disabled (false).
     * @return The updated portrait mode lock setting.
     */
    fun setPortraitOrientationLock(isPortraitLockEnabled: Boolean): Boolean {
        ConfigManager.resetTraceId()
        // Same rule as setDebugMode: the request has no effect until a controller exists.
        return if (CheckoutController.instance != null) {
            AcLogger.log(
                tag = "CheckoutController.setPortraitOrientationLock",
                message = "Portrait lock set: $isPortraitLockEnabled"
            )
            ConfigManager.sessionInfo.apply { this.isPortraitLockEnabled = isPortraitLockEnabled }.isPortraitLockEnabled
        } else {
            ConfigManager.sessionInfo.isPortraitLockEnabled
        }
    }
}
