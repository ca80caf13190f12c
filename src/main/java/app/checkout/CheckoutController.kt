/*
 * Runs an in-app checkout: initialize builds the one controller kept in the companion's instance,
 * sets up ConfigManager and sends a boot request whose result goes to the onBoot callbacks.
 * openCheckout checks the URL and purchase id against regex lists from ConfigManager.sdkConfig,
 * checks that a registered plugin for the set browser mode is available, takes a session token
 * from the URL and builds a final URL for the wrapper, WebView or redirect flow, then starts
 * CheckoutActivity from prevContext. The success and error handlers report to the host's
 * ICheckoutPurchase and to analytics, then clear sessionToken and currentPurchaseId.
 * setBrowserMode and setCheckoutServiceMode rewrite shared ConfigManager state that later
 * openCheckout calls read.
 */
package app.checkout

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import app.logging.LogEvent
import app.analytics.SdkEvent
import app.analytics.serialization.BootRequestDTO
import app.checkout.events.BrowserMode
import app.checkout.events.CheckoutOpenFailedLog
import app.checkout.events.CheckoutOpenLog
import app.checkout.events.EventCheckoutOpened
import app.checkout.events.EventPaymentStatus
import app.checkout.events.InvalidFinalUrlLog
import app.checkout.events.InvalidPurchaseIdLog
import app.checkout.events.InvalidUrlLog
import app.checkout.events.LogCheckoutAboutToOpen
import app.checkout.events.LogCheckoutBrowserCapability
import app.checkout.events.LogSetBrowserMode
import app.checkout.events.LogSetCheckoutService
import app.checkout.events.LogOrderValidationCallbackFailError
import app.checkout.events.PaymentStatus
import app.checkout.events.SdkError
import app.diagnostics.AnalyticHandler
import app.diagnostics.SuccessResult
import app.logging.AcLogger
import app.core.ResultCollector
import app.diagnostics.ForegroundServicePermission
import app.paymentlinks.net.PaymentLinksApi
import app.payments.async.PaymentLinksInvoker
import app.paymentlinks.dto.PricePointsDTO
import app.paymentlinks.dto.BootResponseDTO
import app.paymentlinks.dto.PresentationDTO
import app.paymentlinks.dto.SettingsDTO
import app.plugins.ISolviVoPlugin
import app.plugins.PluginHelper
import com.solvivo.paymentlinks.CheckoutActivity
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase
import com.solvivo.paymentlinks.models.BootLogModel
import com.solvivo.paymentlinks.models.ConfigModel
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.models.OrderResponseModel
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Holds the per-host checkout state; the lateinit fields are set by initialize or openCheckout,
 * and reading one before it is set throws UninitializedPropertyAccessException.
 */
class CheckoutController {
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others in this scope,
     * so a failed boot collection does not end the scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Registration order matters: findPlugin and checkCapabilities take the first plugin whose
     * type matches.
     */
    val plugins: MutableList<ISolviVoPlugin> = mutableListOf()
    val pluginCallback = PluginHelper()
    /**
     * Nothing in this class reads this flag; the checkout service setting is kept in
     * ConfigManager.sessionInfo instead.
     */
    var checkoutServiceFlag = false
    /**
     * The context that launches CheckoutActivity and whose runtime class handleCheckoutError
     * brings back to the front.
     */
    lateinit var prevContext: Context
    lateinit var checkoutCallback: ICheckoutPurchase
    lateinit var currentPurchaseId: String
    lateinit var sessionToken: String

    companion object {
        @JvmField
        @Volatile
        var instance: CheckoutController? = null

        /** Makes the controller for this host, reads the app's config, then sends the boot request. */
        fun initialize(context: Context, configModel: ConfigModel, customerId: String, callback: ICheckoutPurchase) {
            // Fields are set before boot runs, because boot reads prevContext.packageName.
            val controller = CheckoutController()
            controller.prevContext = context
            controller.checkoutCallback = callback
            // Must come before boot, since boot reads configModel, deviceInfoModel and sessionInfo
            // from ConfigManager.
            ConfigManager.initialize(context, configModel, customerId)
            // instance is set before the boot result arrives, so registerPlugin works right after
            // initialize, while openCheckout still throws until ConfigManager.sdkConfig is
            // non-null.
            instance = controller
            boot(controller)
        }

        // Sends the boot request and handles its result in the controller scope
        fun boot(instance: CheckoutController) {
            val environment = ConfigManager.configModel?.environment
            // The default locale string, in a form such as en_US, is sent as the device language.
            val deviceLanguage = Locale.getDefault().toString()
            val screenSize = ConfigManager.deviceInfoModel.screenInfoModel.screenInfo
            val deviceModel = ConfigManager.deviceInfoModel.deviceModel
            val deviceManufacturer = ConfigManager.deviceInfoModel.deviceManufacturer
            val appPackageName = instance.prevContext.packageName
            val engineName = ConfigManager.sessionInfo.engineName
            val deviceId = ConfigManager.deviceInfoModel.deviceId
            // The customerId handed to initialize reaches the request as playerId through
            // ConfigManager.sessionInfo.
            val playerId = ConfigManager.sessionInfo.customerId

            ResultCollector(PaymentLinksApi.getBoot(
                BootRequestDTO(
                    environment,
                    deviceLanguage,
                    playerId,
                    deviceId,
                    screenSize,
                    deviceModel,
                    deviceManufacturer,
                    appPackageName,
                    engineName
                )
            )).apply {
                onLoad = SdkEventLambda
                // Bound references route the boot result to this controller's onBootSuccess and
                // onBootFail.
                onSuccess = instance::onBootSuccess
                onFail = instance::onBootFail
            }.collectIn(instance.scope)
        }
    }

    @JvmName("currentPurchaseIdOrNull")
    fun getCurrentPurchaseId(): String? = if (::currentPurchaseId.isInitialized) currentPurchaseId else null

    /**
     * Throws if no checkout has set the token yet; after a success or error it returns an empty
     * string.
     */
    fun sessionId(): String = sessionToken

    fun getPricePoints() = PricePointsAction()

    /** The session token becomes the checkout URL's last path segment, where openCheckout reads it. */
    fun openCheckout(sessionToken: String, purchaseId: String, url: String) =
        openCheckout(purchaseId, Uri.parse(url).buildUpon().appendPath(sessionToken).build().toString(), false)

    /**
     * Treated as an initiation flow, so the URL must also pass the parsedUrl regex check that the
     * three-argument overload with a session token skips.
     */
    fun openCheckout(purchaseId: String, parsedUrl: String) = openCheckout(purchaseId, parsedUrl, true)

    /**
     * Each callback below builds an invoker bound to this controller, with its own selector and
     * method name, and a descriptor for a void method taking one object argument, then calls it
     * with that argument.
     */
    private fun invoker(selector: Int, name: String) =
        PaymentLinksInvoker(1, this, CheckoutController::class.java, name, "$name(Ljava/lang/Object;)V", 0, selector)

    fun onBootSuccess(info: BootResponseDTO) { invoker(6, "onBootSuccess").invoke(info) }

    fun onBootFail(error: InternalSdkError) { invoker(7, "onBootFail").invoke(error) }

    fun onPricePointsSuccess(data: PricePointsDTO) { invoker(8, "onPricePointsSuccess").invoke(data) }

    fun onPricePointsFail(error: InternalSdkError) { invoker(9, "onPricePointsFail").invoke(error) }

    /**
     * Returns the first registered plugin of the given type, or null if there is none.
     */
    fun findPlugin(pluginType: String) = plugins.find { it.pluginType == pluginType }

    /**
     * Gives the plugin the shared PluginHelper callback and returns the types of every registered
     * plugin in registration order; duplicates are not rejected, so registering two plugins of one
     * type lists that type twice.
     */
    fun registerPlugin(plugin: ISolviVoPlugin): ArrayList<String> {
        // This checks the companion's instance, so registering before initialize throws
        // InitException.
        if (instance == null) {
            throw InitException("Cannot register plugins before SDK init", NullPointerException())
        }
        plugin.callback = pluginCallback
        plugin.log(message = "Registered plugin", tag = "${plugin.getTag()}.register")
        plugins.add(plugin)
        return arrayListOf<String>().apply { plugins.forEach { add(it.pluginType) } }
    }

    /**
     * Reports a failure in a fixed order: log, analytics event with the error code, the host's
     * onPurchaseFailed, then the given log event, before clearing the session state.
     */
    fun handleCheckoutError(
        logEvent: LogEvent,
        analyticsEvent: SdkEvent,
        sdkError: SdkError,
        orderResponse: OrderResponseModel?,
        returnToPrevious: Boolean
    ) {
        AcLogger.log(message = "$sdkError, order: $orderResponse", tag = "CheckoutController.handleCheckoutError")

        AnalyticHandler.logEvent(analyticsEvent, errorCode = sdkError.code)

        checkoutCallback.onPurchaseFailed(sdkError, orderResponse)

        AcLogger.log(logEvent, sdkError = sdkError)
        // Clearing here means sessionId and getCurrentPurchaseId return empty strings until the
        // next openCheckout sets them.
        sessionToken = ""
        currentPurchaseId = ""
        if (returnToPrevious) {
            AcLogger.log(
                message = "Launching previous activity",
                tag = "CheckoutController.returnToPreviousActivity"
            )
            // Targets the runtime class of prevContext, so the activity that started the checkout
            // is reordered to the front instead of a new one being created.
            val intent = Intent(prevContext, prevContext::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            prevContext.startActivity(intent)
        }
    }

    fun handleCancelSessionFail(exception: InternalSdkError?, orderResponse: OrderResponseModel?) {
        AcLogger.log(message = exception.toString(), tag = "CheckoutController.onCancelSessionFail")
        // A null exception, or one with no type, is reported as SdkError.UNKNOWN.
        val errorCode = exception?.type ?: SdkError.UNKNOWN
        val logCheckoutCancelError = LogOrderValidationCallbackFailError(errorCode.formatMessage())
        // Reads currentPurchaseId, so a checkout must have set it before this handler runs.
        val checkoutCancelledEvent = EventPaymentStatus(
            currentPurchaseId,
            PaymentStatus.CANCELED
        )
        handleCheckoutError(
            logCheckoutCancelError,
            checkoutCancelledEvent,
            exception?.type ?: SdkError.UNKNOWN,
            orderResponse,
            returnToPrevious = true
        )
    }

    /**
     * Reports SUCCESS to analytics, hands the order to the host's onPurchaseSuccess, then clears
     * the token and purchase id.
     */
    fun handleCheckoutSuccess(orderResponse: OrderResponseModel) {
        val checkoutSuccessfulEvent = EventPaymentStatus(currentPurchaseId, PaymentStatus.SUCCESS)
        AnalyticHandler.logEvent(checkoutSuccessfulEvent, null)
        AcLogger.log(message = "orderResponse: $orderResponse", tag = "CheckoutController.handleCheckoutSuccess")
        checkoutCallback.onPurchaseSuccess(orderResponse)
        sessionToken = ""
        currentPurchaseId = ""
    }

    /**
     * Each failed check goes to handleCheckoutError without returning to the previous activity and
     * stops early; only a missing sdkConfig throws.
     */
    fun openCheckout(
        purchaseId: String,
        parsedUrl: String,
        isInitiationFlow: Boolean
    ) {
        AcLogger.log(CheckoutOpenLog(purchaseId, parsedUrl))

        // ensure we have a boot response
        if (ConfigManager.sdkConfig == null) {
            throw InitException("Cannot open checkout before init", NullPointerException())
        }

        if (isInitiationFlow) {
            // A missing or empty list from the boot config falls back to one pattern that needs a
            // run of non-whitespace followed by '#', so a URL with no '#' fails; any single
            // pattern matching anywhere in the URL passes.
            val urlValidationRegex = ConfigManager.sdkConfig?.validations?.parsedUrl?.takeIf { it.isNotEmpty() }
                ?: listOf("\\S+#")
            val checkPassed = urlValidationRegex.any { Regex(it).containsMatchIn(parsedUrl) }

            if (!checkPassed) {
                handleCheckoutError(
                    InvalidUrlLog(parsedUrl),
                    EventCheckoutOpened(purchaseId),
                    SdkError.INVALID_URL,
                    null,
                    returnToPrevious = false
                )
                return
            }
        }

        // validate the purchaseId
        val purchaseIdValidationRegex = ConfigManager.sdkConfig?.validations?.purchaseId?.takeIf { it.isNotEmpty() }
            ?: listOf("\\S+")
        val checkPassed = purchaseIdValidationRegex.any { Regex(it).containsMatchIn(purchaseId) }
        if (!checkPassed) {
            handleCheckoutError(
                InvalidPurchaseIdLog(purchaseId),
                EventCheckoutOpened(purchaseId),
                SdkError.PURCHASE_ID_INVALID(data = purchaseId),
                null,
                returnToPrevious = false
            )
            return
        }

        // Runs after both regex checks, so an invalid URL or id is reported before plugin
        // availability is tested.
        if (!checkCapabilities()) {
            val errorCode = SdkError.CAPABILITY
            handleCheckoutError(
                LogCheckoutBrowserCapability(errorCode.formatMessage()),
                EventCheckoutOpened(purchaseId),
                errorCode,
                null,
                returnToPrevious = false
            )
            return
        }

        Uri.parse(parsedUrl).run {
            // A null path skips this block and reaches the INVALID_FINAL_URL branch below;
            // startActivity returns Unit, so a non-null path never does.
            path?.let {
                // the session token is the last path segment of the checkout url
                sessionToken = it.substringAfterLast("/").substringAfter('#')
                currentPurchaseId = purchaseId

                val finalUrl: String
                val browserType = ConfigManager.sdkConfig?.settings?.presentation?.browserMode?.value ?: ""
                // Precedence: the wrapper wins over WebView mode, and the plain branch runs only
                // when neither applies.
                if (ConfigManager.sdkConfig?.settings?.presentation?.useCheckoutWrapper == true) {
                    // Built by string joining, so unlike the Uri.Builder branches these query
                    // values are not encoded; the wrapper gets only the scheme and authority of
                    // the checkout URL, while the token travels as its own parameter.
                    finalUrl = ConfigManager.sdkConfig?.paths?.wrapperUrl + "/?sessionToken=${sessionToken}&url=" +
                            "${scheme}://${authority}" + "&checkoutToken=${ConfigManager.configModel?.checkoutPublicKey}" +
                            "&sdkV=1.6.0" + "&identifier=${ConfigManager.versionInfoModel.packageName.substringAfterLast(".")}" +
                            "&platform=android" + "&browserType=${browserType}"
                } else if (ConfigManager.isWebViewMode()) {
                    finalUrl = buildUpon()
                        .appendQueryParameter("cot", ConfigManager.configModel?.checkoutPublicKey)
                        .appendQueryParameter("platform", "android")
                        .appendQueryParameter("browserType", browserType)
                        .build()
                        .toString()
                } else {
                    finalUrl = buildUpon()
                        .appendQueryParameter("cot", ConfigManager.configModel?.checkoutPublicKey)
                        .appendQueryParameter("platform", "android")
                        .appendQueryParameter("browserType", browserType)
                        .appendQueryParameter(
                            "redirectUrl", "acnative-" +
                                    ConfigManager.versionInfoModel.packageName.substringAfterLast(".") + "://action"
                        )
                        .build()
                        .toString()
                }
                if (!URLUtil.isHttpsUrl(finalUrl)) {
                    handleCheckoutError(
                        InvalidFinalUrlLog(finalUrl),
                        EventCheckoutOpened(purchaseId),
                        SdkError.INVALID_FINAL_URL,
                        null,
                        returnToPrevious = false
                    )
                    return
                }
                val intent = Intent(prevContext, CheckoutActivity::class.java)
                // The final URL is passed to CheckoutActivity under the url_key extra.
                intent.putExtra("url_key", finalUrl)
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                val browserModeValue = ConfigManager.sdkConfig?.settings?.presentation?.browserMode?.value ?: ""
                AcLogger.log(
                    LogCheckoutAboutToOpen(sessionToken, finalUrl, browserModeValue)
                )
                prevContext.startActivity(intent)
            }
        } ?: run {
            val errorCode = SdkError.INVALID_FINAL_URL
            val logCheckoutOpenError = CheckoutOpenFailedLog(errorCode.formatMessage())
            handleCheckoutError(
                logCheckoutOpenError,
                EventCheckoutOpened(purchaseId),
                errorCode,
                null,
                returnToPrevious = false
            )
            return
        }
    }

    /**
     * Maps the configured browser mode to a plugin type and returns true only if the first
     * registered plugin of that type says it is available for prevContext; with no matching plugin
     * the result is false.
     */
    fun checkCapabilities(): Boolean {
        AcLogger.log(message = "Checking capabilities", tag = "CheckoutController.checkCapabilities")
        // check for capability
        val pluginId = plugins.firstOrNull {
            // The lambda runs only when plugins is non-empty, so the InitException and the
            // unknown-mode exception below are only thrown when at least one plugin is registered.
            val id = it.pluginType
            if (instance == null) {
                throw InitException("Cannot get browser mode before SDK init", NullPointerException())
            }
            id == when {
                // External mode is tested first, so it wins even when ConfigManager.isWebViewMode
                // would also be true.
                ConfigManager.sdkConfig?.settings?.presentation?.browserMode == BrowserMode.BROWSER_MODE_EXTERNAL -> "plugin_checkout_external"
                ConfigManager.isWebViewMode() -> "plugin_checkout_webview"
                ConfigManager.sdkConfig?.settings?.presentation?.browserMode == BrowserMode.BROWSER_MODE_CCT ||
                        ConfigManager.sdkConfig?.settings?.presentation?.browserMode == BrowserMode.BROWSER_MODE_TWA -> "plugin_checkout_chrome_tab"

                else -> throw TypeNotPresentException(
                    BrowserMode::class.java.name,
                    Throwable("Unknown browserMode: ${ConfigManager.sdkConfig?.settings?.presentation?.browserMode}")
                )
            }
        }?.isAvailable(prevContext) ?: false

        AcLogger.log(message = "${ConfigManager.sdkConfig?.settings?.presentation?.browserMode}: $pluginId", tag = "CheckoutController.isPluginCompatible")
        return pluginId
    }

    /**
     * Stores and returns true only when the caller asks for it and the foreground service
     * permission check gives a SuccessResult; otherwise false is stored even if true was
     * requested.
     */
    fun setCheckoutServiceMode(isEnabled: Boolean): Boolean {
        AcLogger.log(message = "isEnabled: $isEnabled", tag = "CheckoutController.setCheckoutServiceMode")
        ConfigManager.sessionInfo.isCheckoutServiceEnabled =
            ForegroundServicePermission.check(prevContext) is SuccessResult && isEnabled
        AcLogger.log(LogSetCheckoutService(ConfigManager.sessionInfo.isCheckoutServiceEnabled))
        return ConfigManager.sessionInfo.isCheckoutServiceEnabled
    }

    /**
     * Returns the browser mode now in effect: the configured one when overrideConfig is set, the
     * string is unknown, or no matching plugin is registered; otherwise the requested string after
     * writing it into sdkConfig.
     */
    fun setBrowserMode(browserMode: String): String {
        val sdkConfig = ConfigManager.sdkConfig ?: throw InitException("Cannot set browser mode before init", NullPointerException())
        val browserModeRaw = sdkConfig.settings.presentation.browserMode
        // A string matching no BrowserMode value gives null, which falls through to unsupported
        // below.
        val requestedBrowserMode = BrowserMode.entries.firstOrNull { it.value == browserMode }
        if (sdkConfig.settings.presentation.overrideConfig) {
            return browserModeRaw.value
        }

        // Support means only that a plugin of the right type is registered; unlike
        // checkCapabilities, its isAvailable is not called.
        val isSupported = when (requestedBrowserMode) {
            BrowserMode.BROWSER_MODE_CCT,
            BrowserMode.BROWSER_MODE_TWA
                -> plugins.any { it.pluginType == "plugin_checkout_chrome_tab" }
            BrowserMode.BROWSER_MODE_EXTERNAL -> plugins.any { it.pluginType == "plugin_checkout_external" }
            BrowserMode.BROWSER_MODE_WEBVIEW -> plugins.any { it.pluginType == "plugin_checkout_webview" }
            else -> false
        }

        AcLogger.log(
            message = "$requestedBrowserMode supported: $isSupported",
            tag = "CheckoutController.isBrowserModeSupported"
        )

        if (!isSupported || requestedBrowserMode == null) {
            return browserModeRaw.value
        }

        // The boot response is rebuilt with only the browser mode changed, keeping overrideConfig,
        // useCheckoutWrapper, network, logs, paths and validations.
        val updatedSettings = sdkConfig.settings.let {
            val updatedPresentation = it.presentation.let { presentation ->
                PresentationDTO(
                    overrideConfig = presentation.overrideConfig,
                    browserMode = requestedBrowserMode,
                    useCheckoutWrapper = presentation.useCheckoutWrapper,
                )
            }

            SettingsDTO(
                presentation = updatedPresentation,
                network = it.network,
                logs = it.logs,
            )
        }

        val updatedConfig = BootResponseDTO(
            paths = sdkConfig.paths,
            settings = updatedSettings,
            validations = sdkConfig.validations,
        )

        ConfigManager.sdkConfig = updatedConfig
        // Rebuilt from the previous config's paths and log severity, which this method does not
        // change, so the log targets stay the same.
        ConfigManager.bootLogModel = BootLogModel(
            logUrl = sdkConfig.paths.logUrl,
            eventsUrl = sdkConfig.paths.eventsUrl,
            severity = sdkConfig.settings.logs.severity,
        )

        AcLogger.log(LogSetBrowserMode(browserMode))
        return browserMode
    }
}
