/*
 * Builds analytics events from the current session, version and device details, queues them, and
 * posts them whenever boot has given an events URL and the connection status is 1. logEvent takes
 * a snapshot of that state into a request and launches enqueueAndSend on the IO scope.
 * enqueueAndSend adds the request under sendMutex and starts drainQueue when the conditions hold,
 * and fetchAndApplyLoggingConfig starts a drain each time the network state turns 1. While a drain
 * runs, hasPendingEvents is false, so new events wait for that loop or a later trigger.
 */
package app.diagnostics

import app.analytics.serialization.AnalyticEventRequestDTO
import app.core.ResultCollector
import app.paymentlinks.net.PaymentLinksApi
import kotlinx.coroutines.SupervisorJob
import com.solvivo.paymentlinks.config.ConfigManager
import app.analytics.SdkEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.logging.AcLogger
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

object AnalyticHandler {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later sends and
     * drains can still launch.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * ArrayDeque is not thread-safe, so additions and removals go through sendMutex.
     */
    private val pendingEvents: ArrayDeque<AnalyticEventRequestDTO> = ArrayDeque()
    private val sendMutex: Mutex = Mutex()
    /**
     * Only the compareAndSet in drainQueue sets this flag and its finally block clears it, so at
     * most one drain loop runs at a time.
     */
    private val isSending: AtomicBoolean = AtomicBoolean(false)

    /**
     * True only when the events URL is non-empty, no drain is running and the queue holds
     * something; enqueueAndSend and fetchAndApplyLoggingConfig use it to decide whether to start a
     * drain.
     */
    private fun hasPendingEvents(): Boolean {
        return !ConfigManager.bootLogUrls?.eventsUrl.isNullOrEmpty() &&
                !isSending.get() &&
                pendingEvents.isNotEmpty()
    }

    suspend fun enqueueAndSend(event: AnalyticEventRequestDTO) {
        sendMutex.withLock { pendingEvents.addLast(event) }
        // When the device is offline or the URL is not yet known, the event stays queued until
        // fetchAndApplyLoggingConfig sees the network come back.
        if (hasPendingEvents() && ConfigManager.networkObserver.connectionStatus.value == 1) {
            drainQueue()
        }
        AcLogger.log(
            tag = "AnalyticHandler.enqueueAndSend",
            message = event.toString(),
        )
    }

    private suspend fun drainQueue() {
        // A caller that loses the compareAndSet returns at once and leaves the queue to the loop
        // that is already running.
        if (!isSending.compareAndSet(false, true)) return

        try {
            // The connection is checked before each event, so going offline mid-drain leaves the
            // rest queued; a null from dequeueEvent ends the loop once the queue is empty.
            while (ConfigManager.networkObserver.connectionStatus.value == 1) {
                val event = dequeueEvent() ?: break
                processEvent(event)
            }
        } finally {
            // The flag is cleared even if processEvent throws; without this, no later drain could
            // ever start.
            isSending.set(false)
        }
    }

    /**
     * Pairs the post request with the start, success and failure handlers and collects it in
     * scope; this function does not suspend, and nothing here puts a failed event back in the
     * queue.
     */
    fun processEvent(event: AnalyticEventRequestDTO) {
        ResultCollector(PaymentLinksApi.postAnalyticsEvent(event)).apply {
            onLoad = SendStartHandler
            onSuccess = SendSuccessHandler
            onFail = SendFailureHandler
        }.collectIn(scope)
    }

    /**
     * Returns null on an empty queue because removeFirst on an empty ArrayDeque throws.
     */
    suspend fun dequeueEvent(): AnalyticEventRequestDTO? {
        return sendMutex.withLock {
            if (pendingEvents.isEmpty()) null else pendingEvents.removeFirst()
        }
    }

    /**
     * Every field is read at the moment logEvent is called; the reason and status codes become
     * strings, and eventTimeStamp is the current instant in ISO-8601 form.
     */
    fun logEvent(event: SdkEvent, errorCode: Int? = null) {
        val requestDTO = AnalyticEventRequestDTO(
            // Event Data
            eventName = event.eventName,
            browserMode = event.browserMode,
            reason = event.reasonCode?.toString(),
            purchaseId = event.purchaseId,
            paymentStatus = event.statusCode?.toString(),

            // Session Info
            playerId = ConfigManager.sessionInfo.customerId,
            traceId = ConfigManager.sessionInfo.traceId,
            sdkSessionId = ConfigManager.sessionInfo.sessionId,
            errorCode = errorCode,
            eventTimeStamp = java.time.Instant.now().toString(),

            // Version Info
            packageName = ConfigManager.versionInfoModel.packageName,
            appVersion = ConfigManager.versionInfoModel.versionName,

            // Device Info
            deviceId = ConfigManager.deviceInfoModel.deviceId,
            deviceManufacturer = ConfigManager.deviceInfoModel.deviceManufacturer,
            deviceModel = ConfigManager.deviceInfoModel.deviceModel,
            deviceLanguage = Locale.getDefault().toString(),
            screenDpi = ConfigManager.deviceInfoModel.screenInfoModel.screenDensityDpi.toString(),
            screenHeight = ConfigManager.deviceInfoModel.screenInfoModel.screenHeightPixels,
            screenWidth = ConfigManager.deviceInfoModel.screenInfoModel.screenWidthPixels,
            deviceOrientation = ConfigManager.deviceInfoModel.screenInfoModel.orientation,
            devicePlatform = ConfigManager.deviceInfoModel.platform,
            devicePlatformVersion = ConfigManager.deviceInfoModel.platformVersion,

            // SDK Info
            engineName = ConfigManager.sessionInfo.engineName,
            engineVersion = ConfigManager.sessionInfo.engineVersion,
            sdkVersion = ConfigManager.sessionInfo.engineSdkVersion,

            environment = ConfigManager.configModel?.environment ?: ""
        )

        // enqueueAndSend suspends on the mutex, so it runs in its own coroutine and logEvent
        // returns without waiting.
        scope.launch {
            enqueueAndSend(requestDTO)
        }
    }

    /**
     * Applies the boot's logging settings: events wait in the queue until boot has given the events
     * URL (bootLogUrls) and the network is up. Follows the connection status as long as the process
     * runs, and each time the network comes back sends what is queued.
     */
    suspend fun fetchAndApplyLoggingConfig() {
        ConfigManager.networkObserver.networkState.filter { it == 1 }.collect {
            // The drain is launched in scope rather than run inline, so this collector is not held
            // up while the queue sends.
            if (hasPendingEvents()) scope.launch { drainQueue() }
            AcLogger.log(tag = "AnalyticHandler.fetchAndApplyLoggingConfig", message = "Network available, sending analytics..")
        }
    }
}
