/*
 * Writes and reads LogEventRequestDTO as a structure of sixteen elements, indexed 0 to 15 in
 * constructor order. The init block registers each element name with a flag, and childSerializers
 * lists one serializer per index. deserialize loops over decoded indices, storing each value and
 * setting bit 1 shl index in specifiedFields. It then hands the mask to the DTO's mask
 * constructor, which rejects a missing required field. serialize writes the fields in the same
 * index order and may skip the three optional ones.
 */
package app.analytics.serialization

import P7.n_2
import R7.g_2
import T7.D_2
import T7.K_2
import T7.d0_2
import T7.q0_2
import U2.B0_2
import U7.o_2
import U7.q_2

object LogEventRequestDTOSerializer : D_2<LogEventRequestDTO> {
    override val descriptor: g_2

    init {
        // The count 16 matches the sixteen j calls below, whose order matches the indices used in
        // deserialize and serialize.
        val pluginDescriptor = d0_2("com.solvivo.paymentlinks.network.data.dto.request.LogEventRequestDTO", this, 16)
        pluginDescriptor.j("timestamp", false)
        pluginDescriptor.j("message", false)
        pluginDescriptor.j("severity", false)
        // The true flag appears only on data, errorCode and engineVersion, the fields whose bits
        // (8, 32 and 128) the DTO's mask check ignores.
        pluginDescriptor.j("data", true)
        pluginDescriptor.j("packageName", false)
        pluginDescriptor.j("errorCode", true)
        pluginDescriptor.j("sdkVersion", false)
        pluginDescriptor.j("engineVersion", true)
        pluginDescriptor.j("engineName", false)
        pluginDescriptor.j("traceId", false)
        pluginDescriptor.j("sdkSessionId", false)
        pluginDescriptor.j("deviceId", false)
        pluginDescriptor.j("checkoutPublicKey", false)
        pluginDescriptor.j("customerId", false)
        pluginDescriptor.j("devicePlatform", false)
        pluginDescriptor.j("devicePlatformVersion", false)
        descriptor = pluginDescriptor
    }

    /**
     * Entries 3, 5 and 7 wrap q_2, K_2 and q0_2 in B0_2.v. These are the same serializers passed
     * to x and f for those indices.
     */
    override fun childSerializers(): Array<P7.c_2<*>> = arrayOf(
        q0_2, q0_2, q0_2, B0_2.v(q_2), q0_2, B0_2.v(
            K_2), q0_2, B0_2.v(q0_2), q0_2, q0_2, q0_2, q0_2, q0_2, q0_2, q0_2,
        q0_2
    )

    override fun deserialize(decoder: S7.c_2): LogEventRequestDTO {
        val descriptor = descriptor
        // Each decoded element ORs in 1 shl its index. A payload holding only timestamp and
        // message leaves the mask at 3, which the DTO constructor rejects.
        var specifiedFields = 0
        val beginStructure = decoder.b(descriptor)

        // Every field starts null, so anything absent from the input reaches the DTO constructor
        // as null with its bit clear.
        var timestamp: String? = null
        var message: String? = null
        var severity: String? = null
        var data: o_2? = null
        var packageName: String? = null
        var errorCode: Int? = null
        var sdkVersion: String? = null
        var engineVersion: String? = null
        var engineName: String? = null
        var traceId: String? = null
        var sdkSessionId: String? = null
        var deviceId: String? = null
        var checkoutPublicKey: String? = null
        var customerId: String? = null
        var devicePlatform: String? = null
        var devicePlatformVersion: String? = null

        var it = true
        while (it) {
            // The loop ends when B returns -1. Any index outside 0 to 15 throws n_2 with that
            // index.
            val decodeElementIndex = beginStructure.B(descriptor)
            when (decodeElementIndex) {
                -1 -> it = false
                0 -> {
                    timestamp = beginStructure.w(descriptor, 0)
                    specifiedFields = specifiedFields or 1
                }
                1 -> {
                    message = beginStructure.w(descriptor, 1)
                    specifiedFields = specifiedFields or 2
                }
                2 -> {
                    severity = beginStructure.w(descriptor, 2)
                    specifiedFields = specifiedFields or 4
                }
                3 -> {
                    // The current value is passed back in, so a repeated index 3 hands the earlier
                    // data to x.
                    data = beginStructure.x(descriptor, 3, q_2, data) as o_2?
                    specifiedFields = specifiedFields or 8
                }
                4 -> {
                    packageName = beginStructure.w(descriptor, 4)
                    specifiedFields = specifiedFields or 16
                }
                5 -> {
                    errorCode = beginStructure.x(descriptor, 5, K_2, errorCode) as Int?
                    specifiedFields = specifiedFields or 32
                }
                6 -> {
                    sdkVersion = beginStructure.w(descriptor, 6)
                    specifiedFields = specifiedFields or 64
                }
                7 -> {
                    engineVersion = beginStructure.x(descriptor, 7, q0_2, engineVersion) as String?
                    specifiedFields = specifiedFields or 128
                }
                8 -> {
                    engineName = beginStructure.w(descriptor, 8)
                    specifiedFields = specifiedFields or 256
                }
                9 -> {
                    traceId = beginStructure.w(descriptor, 9)
                    specifiedFields = specifiedFields or 512
                }
                10 -> {
                    sdkSessionId = beginStructure.w(descriptor, 10)
                    specifiedFields = specifiedFields or 1024
                }
                11 -> {
                    deviceId = beginStructure.w(descriptor, 11)
                    specifiedFields = specifiedFields or 2048
                }
                12 -> {
                    checkoutPublicKey = beginStructure.w(descriptor, 12)
                    specifiedFields = specifiedFields or 4096
                }
                13 -> {
                    customerId = beginStructure.w(descriptor, 13)
                    specifiedFields = specifiedFields or 8192
                }
                14 -> {
                    devicePlatform = beginStructure.w(descriptor, 14)
                    specifiedFields = specifiedFields or 16384
                }
                15 -> {
                    devicePlatformVersion = beginStructure.w(descriptor, 15)
                    specifiedFields = specifiedFields or 32768
                }

                else -> throw n_2(decodeElementIndex)
            }
        }
        // c is called before the DTO is built, so the mask check runs only after the whole
        // structure has been read.
        beginStructure.c(descriptor)
        // The mask goes first: the DTO constructor uses it both to check the required fields and
        // to null out the optional ones whose bits are clear.
        return LogEventRequestDTO(
            specifiedFields,
            timestamp,
            message,
            severity,
            data,
            packageName,
            errorCode,
            sdkVersion,
            engineVersion,
            engineName,
            traceId,
            sdkSessionId,
            deviceId,
            checkoutPublicKey,
            customerId,
            devicePlatform,
            devicePlatformVersion
        )
    }

    override fun serialize(encoder: S7.d_2, value: LogEventRequestDTO) {
        val descriptor = descriptor
        val beginStructure = encoder.b(descriptor)
        val obj = value

        beginStructure.i(descriptor, 0, obj.timestamp)
        beginStructure.i(descriptor, 1, obj.message)
        beginStructure.i(descriptor, 2, obj.severity)
        // The three optional fields are written only when non-null or when l returns true. The
        // other thirteen are always written with i.
        if (beginStructure.l(descriptor) || obj.data != null) {
            beginStructure.f(descriptor, 3, q_2, obj.data)
        }
        beginStructure.i(descriptor, 4, obj.packageName)
        if (beginStructure.l(descriptor) || obj.errorCode != null) {
            beginStructure.f(descriptor, 5, K_2, obj.errorCode)
        }
        beginStructure.i(descriptor, 6, obj.sdkVersion)
        if (beginStructure.l(descriptor) || obj.engineVersion != null) {
            beginStructure.f(descriptor, 7, q0_2, obj.engineVersion)
        }
        beginStructure.i(descriptor, 8, obj.engineName)
        beginStructure.i(descriptor, 9, obj.traceId)
        beginStructure.i(descriptor, 10, obj.sdkSessionId)
        beginStructure.i(descriptor, 11, obj.deviceId)
        beginStructure.i(descriptor, 12, obj.checkoutPublicKey)
        beginStructure.i(descriptor, 13, obj.customerId)
        beginStructure.i(descriptor, 14, obj.devicePlatform)
        beginStructure.i(descriptor, 15, obj.devicePlatformVersion)
        beginStructure.c(descriptor)
    }
}
