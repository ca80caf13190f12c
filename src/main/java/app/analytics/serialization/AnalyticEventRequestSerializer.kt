/*
 * Converts AnalyticEventRequestDTO to and from a structured encoding as one composite of 26 named
 * elements, each addressed by its index in the descriptor. The descriptor fixes names and order,
 * childSerializers gives one element serializer per index, and serialize and deserialize use the
 * same index for the same property, so all four must change together. Writing emits every index
 * from 0 to 25 in order between opening and closing the composite. Reading accepts indices in
 * whatever order the decoder yields them and records each one seen in a bit mask that is passed to
 * the DTO constructor.
 */
package app.analytics.serialization

import P7.n_2
import R7.g_2
import T7.D_2
import T7.K_2
import T7.b0_2
import T7.d0_2
import T7.q0_2
import U2.B0_2

object AnalyticEventRequestSerializer : D_2<AnalyticEventRequestDTO> {

    /**
     * The 26 given to d0_2 matches the number of j calls below. Each j call adds the next element
     * name, so event_name is index 0 and environment is index 25, and every element is registered
     * with false as its second argument.
     */
    override val descriptor: g_2 = d0_2(
        "com.solvivo.paymentlinks.network.data.dto.request.AnalyticEventRequestDTO",
        this,
        26
    ).apply {
        j("event_name", false)
        j("browser_mode", false)
        j("reason", false)
        j("purchase_id", false)
        j("payment_status", false)
        j("player_id", false)
        j("trace_id", false)
        j("sdk_session_id", false)
        j("error_code", false)
        j("event_timestamp", false)
        j("package_name", false)
        j("app_version", false)
        j("device_id", false)
        j("device_manufacturer", false)
        j("device_model", false)
        j("device_language", false)
        j("screen_dpi", false)
        j("screen_height", false)
        j("screen_width", false)
        j("device_orientation", false)
        j("device_platform", false)
        j("device_platform_version", false)
        j("engine_name", false)
        j("engine_version", false)
        j("sdk_version", false)
        j("environment", false)
    }

    /**
     * Returns one serializer per element index, in descriptor order. Indices 1, 2, 3, 4, 7, 8 and
     * 23 are wrapped with B0_2.v, and they are exactly the indices that serialize writes with f
     * and deserialize reads with x. Indices 17 and 18 use K_2.a unwrapped, matching y and z. A new
     * element needs its serializer inserted at the matching position here.
     */
    override fun childSerializers(): Array<P7.c_2<*>> {
        val stringSerializer = q0_2.a
        val browserModeSerializer = B0_2.v(stringSerializer)
        val reasonSerializer = B0_2.v(stringSerializer)
        val purchaseIdSerializer = B0_2.v(stringSerializer)
        val paymentStatusSerializer = B0_2.v(stringSerializer)
        val sdkSessionIdSerializer = B0_2.v(stringSerializer)
        val intSerializer = K_2.a
        return arrayOf<P7.c_2<*>>(
            stringSerializer, browserModeSerializer, reasonSerializer, purchaseIdSerializer,
            paymentStatusSerializer, stringSerializer, stringSerializer, sdkSessionIdSerializer,
            B0_2.v(intSerializer), stringSerializer, stringSerializer, stringSerializer, stringSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, intSerializer, intSerializer,
            stringSerializer, stringSerializer, stringSerializer, stringSerializer, B0_2.v(stringSerializer),
            stringSerializer, stringSerializer
        )
    }

    /**
     * Opens a composite with b and writes all 26 properties by index. The closing c call must come
     * after the last element.
     */
    override fun serialize(encoder: S7.d_2, value: AnalyticEventRequestDTO) {
        val composite = encoder.b(descriptor)
        // Indices written with i here are read back with w, and those written with f are read back
        // with x. Each index must use the matching pair of calls on both sides.
        composite.i(descriptor, 0, value.eventName)
        val stringSerializer = q0_2.a
        composite.f(descriptor, 1, stringSerializer, value.browserMode)
        composite.f(descriptor, 2, stringSerializer, value.reason)
        composite.f(descriptor, 3, stringSerializer, value.purchaseId)
        composite.f(descriptor, 4, stringSerializer, value.paymentStatus)
        composite.i(descriptor, 5, value.playerId)
        composite.i(descriptor, 6, value.traceId)
        composite.f(descriptor, 7, stringSerializer, value.sdkSessionId)
        // errorCode uses K_2.a directly here, while childSerializers lists it wrapped with B0_2.v.
        // It is read back with x like the wrapped string elements.
        composite.f(descriptor, 8, K_2.a, value.errorCode)
        composite.i(descriptor, 9, value.eventTimeStamp)
        composite.i(descriptor, 10, value.packageName)
        composite.i(descriptor, 11, value.appVersion)
        composite.i(descriptor, 12, value.deviceId)
        composite.i(descriptor, 13, value.deviceManufacturer)
        composite.i(descriptor, 14, value.deviceModel)
        composite.i(descriptor, 15, value.deviceLanguage)
        composite.i(descriptor, 16, value.screenDpi)
        // y takes the index first and the descriptor last, unlike i and f. screenHeight and
        // screenWidth are the only elements written this way, and both are read back with z.
        composite.y(17, value.screenHeight, descriptor)
        composite.y(18, value.screenWidth, descriptor)
        composite.i(descriptor, 19, value.deviceOrientation)
        composite.i(descriptor, 20, value.devicePlatform)
        composite.i(descriptor, 21, value.devicePlatformVersion)
        composite.i(descriptor, 22, value.engineName)
        composite.f(descriptor, 23, stringSerializer, value.engineVersion)
        composite.i(descriptor, 24, value.sdkVersion)
        composite.i(descriptor, 25, value.environment)
        composite.c(descriptor)
    }

    /**
     * Reads elements until the decoder reports -1, then builds the DTO from whatever was read. Any
     * index outside 0..25 and other than -1 stops decoding by throwing n_2 with that index.
     */
    override fun deserialize(decoder: S7.c_2): AnalyticEventRequestDTO {
        val composite = decoder.b(descriptor)
        // Bit n is set when index n is read, so the mask shows which elements were present. The
        // highest bit used is 25, which fits in an Int. For example, reading only event_name and
        // player_id gives 1 or 32, which is 33.
        var bitMask = 0
        var eventName: String? = null
        var browserMode: String? = null
        var reason: String? = null
        var purchaseId: String? = null
        var paymentStatus: String? = null
        var playerId: String? = null
        var traceId: String? = null
        var sdkSessionId: String? = null
        var errorCode: Int? = null
        var eventTimestamp: String? = null
        var packageName: String? = null
        var appVersion: String? = null
        var deviceId: String? = null
        var deviceManufacturer: String? = null
        var deviceModel: String? = null
        var deviceLanguage: String? = null
        var screenDpi: String? = null
        // The two integer elements start at 0 rather than null. When either is absent, the DTO
        // receives 0, and only the mask tells that apart from a real 0.
        var screenHeight = 0
        var screenWidth = 0
        var deviceOrientation: String? = null
        var devicePlatform: String? = null
        var devicePlatformVersion: String? = null
        var engineName: String? = null
        var engineVersion: String? = null
        var sdkVersion: String? = null
        var environment: String? = null
        var isAllFieldsLoaded = false

        // The decoder chooses the order. An element that appears twice is simply reassigned and
        // its bit set again, which leaves the mask unchanged.
        while (!isAllFieldsLoaded) {
            when (val index = composite.B(descriptor)) {
                0 -> eventName = composite.w(descriptor, 0).also { bitMask = bitMask or (1 shl index) }
                // x also receives the value currently held for that element, which is still null
                // unless the same index was already read.
                1 -> browserMode = composite.x(descriptor, 1, q0_2.a, browserMode).also { bitMask = bitMask or (1 shl index) }
                2 -> reason = composite.x(descriptor, 2, q0_2.a, reason).also { bitMask = bitMask or (1 shl index) }
                3 -> purchaseId = composite.x(descriptor, 3, q0_2.a, purchaseId).also { bitMask = bitMask or (1 shl index) }
                4 -> paymentStatus = composite.x(descriptor, 4, q0_2.a, paymentStatus).also { bitMask = bitMask or (1 shl index) }
                5 -> playerId = composite.w(descriptor, 5).also { bitMask = bitMask or (1 shl index) }
                6 -> traceId = composite.w(descriptor, 6).also { bitMask = bitMask or (1 shl index) }
                7 -> sdkSessionId = composite.x(descriptor, 7, q0_2.a, sdkSessionId).also { bitMask = bitMask or (1 shl index) }
                8 -> errorCode = composite.x(descriptor, 8, K_2.a, errorCode).also { bitMask = bitMask or (1 shl index) }
                9 -> eventTimestamp = composite.w(descriptor, 9).also { bitMask = bitMask or (1 shl index) }
                10 -> packageName = composite.w(descriptor, 10).also { bitMask = bitMask or (1 shl index) }
                11 -> appVersion = composite.w(descriptor, 11).also { bitMask = bitMask or (1 shl index) }
                12 -> deviceId = composite.w(descriptor, 12).also { bitMask = bitMask or (1 shl index) }
                13 -> deviceManufacturer = composite.w(descriptor, 13).also { bitMask = bitMask or (1 shl index) }
                14 -> deviceModel = composite.w(descriptor, 14).also { bitMask = bitMask or (1 shl index) }
                15 -> deviceLanguage = composite.w(descriptor, 15).also { bitMask = bitMask or (1 shl index) }
                16 -> screenDpi = composite.w(descriptor, 16).also { bitMask = bitMask or (1 shl index) }
                17 -> screenHeight = composite.z(descriptor, 17).also { bitMask = bitMask or (1 shl index) }
                18 -> screenWidth = composite.z(descriptor, 18).also { bitMask = bitMask or (1 shl index) }
                19 -> deviceOrientation = composite.w(descriptor, 19).also { bitMask = bitMask or (1 shl index) }
                20 -> devicePlatform = composite.w(descriptor, 20).also { bitMask = bitMask or (1 shl index) }
                21 -> devicePlatformVersion = composite.w(descriptor, 21).also { bitMask = bitMask or (1 shl index) }
                22 -> engineName = composite.w(descriptor, 22).also { bitMask = bitMask or (1 shl index) }
                23 -> engineVersion = composite.x(descriptor, 23, q0_2.a, engineVersion).also { bitMask = bitMask or (1 shl index) }
                24 -> sdkVersion = composite.w(descriptor, 24).also { bitMask = bitMask or (1 shl index) }
                25 -> environment = composite.w(descriptor, 25).also { bitMask = bitMask or (1 shl index) }
                -1 -> isAllFieldsLoaded = true
                else -> throw n_2(index)
            }
        }
        // The composite is closed only after the loop ends on -1. When n_2 is thrown, this call
        // does not run.
        composite.c(descriptor)

        // seen1 receives the mask of read indices alongside the raw values, which may still be
        // null or 0 for elements that were never read.
        return AnalyticEventRequestDTO(
            seen1 = bitMask,
            eventName = eventName,
            browserMode = browserMode,
            reason = reason,
            purchaseId = purchaseId,
            paymentStatus = paymentStatus,
            playerId = playerId,
            traceId = traceId,
            sdkSessionId = sdkSessionId,
            errorCode = errorCode,
            eventTimeStamp = eventTimestamp,
            packageName = packageName,
            appVersion = appVersion,
            deviceId = deviceId,
            deviceManufacturer = deviceManufacturer,
            deviceModel = deviceModel,
            deviceLanguage = deviceLanguage,
            screenDpi = screenDpi,
            screenHeight = screenHeight,
            screenWidth = screenWidth,
            deviceOrientation = deviceOrientation,
            devicePlatform = devicePlatform,
            devicePlatformVersion = devicePlatformVersion,
            engineName = engineName,
            engineVersion = engineVersion,
            sdkVersion = sdkVersion,
            environment = environment
        )
    }

    override fun typeParametersSerializers(): Array<P7.c_2<*>> = b0_2.b
}
