/*
 * Encodes and decodes BootRequestDTO by hand through the kotlinx.serialization structure API,
 * using a descriptor whose twelve element indices follow the primary constructor order.
 * deserialize loops over whatever elements the decoder reports and records each one in a bit mask.
 * It then rejects input that lacks any element before building the object, while serialize writes
 * all twelve elements in index order. The file-level suppression lets this code use internal
 * kotlinx.serialization helpers such as the plugin descriptor and the missing-field check.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.analytics.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object BootRequestDTOSerializer : GeneratedSerializer<BootRequestDTO> {
    /**
     * The serial name is a fixed string rather than this class's qualified name, and formats see
     * it as the type name. Every element is added as non-optional, so even the nullable
     * environment and packageName must appear in the input, possibly as null.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.request.BootRequestDTO", this, 12).apply {
        addElement("environment", false)
        addElement("language", false)
        addElement("customerId", false)
        addElement("deviceId", false)
        addElement("screen", false)
        addElement("deviceModel", false)
        addElement("deviceManufacturer", false)
        addElement("packageName", false)
        addElement("sdkV", false)
        addElement("sdkType", false)
        addElement("platform", false)
        addElement("apiLevel", false)
    }
    /**
     * The order here matches the descriptor: indices 0 and 7 are nullable strings, and the rest
     * are plain strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(stringSerializer.nullable, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer, stringSerializer.nullable, stringSerializer, stringSerializer, stringSerializer, stringSerializer)
    }

    override fun deserialize(decoder: Decoder): BootRequestDTO {
        val descriptor = descriptor
        var reading = true
        // Bit i is set when element i is decoded; twelve elements fill bits 0 through 11, so a
        // complete read gives 4095.
        var mask = 0
        var environment: String? = null
        var language: String? = null
        var customerId: String? = null
        var deviceId: String? = null
        var screen: String? = null
        var deviceModel: String? = null
        var deviceManufacturer: String? = null
        var packageName: String? = null
        var sdkV: String? = null
        var sdkType: String? = null
        var platform: String? = null
        var apiLevel: String? = null
        val input = decoder.beginStructure(descriptor)
        while (reading) {
            // The decoder returns -1 when the structure has no more elements, and any index past
            // 11 is rejected. A repeated key overwrites the earlier value and leaves the mask
            // unchanged.
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> {
                    reading = false
                }
                0 -> {
                    // The previous value is passed along for formats that update an existing
                    // value, and an explicit null still sets the bit.
                    environment = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), environment)
                    mask = mask or 1
                }
                1 -> {
                    language = input.decodeStringElement(descriptor, 1)
                    mask = mask or 2
                }
                2 -> {
                    customerId = input.decodeStringElement(descriptor, 2)
                    mask = mask or 4
                }
                3 -> {
                    deviceId = input.decodeStringElement(descriptor, 3)
                    mask = mask or 8
                }
                4 -> {
                    screen = input.decodeStringElement(descriptor, 4)
                    mask = mask or 16
                }
                5 -> {
                    deviceModel = input.decodeStringElement(descriptor, 5)
                    mask = mask or 32
                }
                6 -> {
                    deviceManufacturer = input.decodeStringElement(descriptor, 6)
                    mask = mask or 64
                }
                7 -> {
                    packageName = input.decodeNullableSerializableElement(descriptor, 7, String.serializer(), packageName)
                    mask = mask or 128
                }
                8 -> {
                    sdkV = input.decodeStringElement(descriptor, 8)
                    mask = mask or 256
                }
                9 -> {
                    sdkType = input.decodeStringElement(descriptor, 9)
                    mask = mask or 512
                }
                10 -> {
                    platform = input.decodeStringElement(descriptor, 10)
                    mask = mask or 1024
                }
                11 -> {
                    apiLevel = input.decodeStringElement(descriptor, 11)
                    mask = mask or 2048
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // All twelve elements are required
        if ((mask and 4095) != 4095) {
            // For example, input without apiLevel leaves mask at 2047, so bit 11 is missing and
            // this throws, naming the absent field.
            throwMissingFieldException(mask, 4095, descriptor)
        }
        // Passing the mask check means every non-nullable local was assigned a decoded string, so
        // these non-null assertions do not throw.
        return BootRequestDTO(
            environment, language!!, customerId!!, deviceId!!, screen!!, deviceModel!!, deviceManufacturer!!,
            packageName, sdkV!!, sdkType!!, platform!!, apiLevel!!
        )
    }

    /**
     * Each of the twelve elements is written every time, with nulls passed through the nullable
     * element call; whether a null appears in the output is up to the format.
     */
    override fun serialize(encoder: Encoder, value: BootRequestDTO) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        val stringSerializer = String.serializer()
        output.encodeNullableSerializableElement(descriptor, 0, stringSerializer, value.environment)
        output.encodeStringElement(descriptor, 1, value.language)
        output.encodeStringElement(descriptor, 2, value.customerId)
        output.encodeStringElement(descriptor, 3, value.deviceId)
        output.encodeStringElement(descriptor, 4, value.screen)
        output.encodeStringElement(descriptor, 5, value.deviceModel)
        output.encodeStringElement(descriptor, 6, value.deviceManufacturer)
        output.encodeNullableSerializableElement(descriptor, 7, stringSerializer, value.packageName)
        output.encodeStringElement(descriptor, 8, value.sdkV)
        output.encodeStringElement(descriptor, 9, value.sdkType)
        output.encodeStringElement(descriptor, 10, value.platform)
        output.encodeStringElement(descriptor, 11, value.apiLevel)
        output.endStructure(descriptor)
    }

    /**
     * BootRequestDTO has no type parameters, so there are no serializers to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}
