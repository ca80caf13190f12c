/*
 * Reads and writes SettingsDTO as three required nested objects: presentation, network and logs.
 * Each element is handed to its own serializer. Presentation uses PresentationDTO.serializer(),
 * kept in a file-level value, and the other two use NetworkDTOSerializer and LogsDTOSerializer.
 * deserialize tracks which elements are present in a three-bit mask and throws unless every
 * element arrived.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paymentlinks.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/** PresentationDTO's own (plugin-generated) serializer. */
private val PresentationDTOSerializer = PresentationDTO.serializer()

@OptIn(InternalSerializationApi::class)
internal object SettingsDTOSerializer : GeneratedSerializer<SettingsDTO> {
    // The element order gives indexes 0 to 2, which correspond to bits 1, 2 and 4 in deserialize.
    public override val descriptor: SerialDescriptor by lazy {
        PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.SettingsDTO", this, 3).apply {
            addElement("presentation", false)
            addElement("network", false)
            addElement("logs", false)
        }
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        // These are the same three serializers, in the same order, that deserialize and serialize
        // use for each index.
        return arrayOf(PresentationDTOSerializer, NetworkDTOSerializer, LogsDTOSerializer)
    }

    public override fun deserialize(decoder: Decoder): SettingsDTO {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var presentation: PresentationDTO? = null
        var network: NetworkDTO? = null
        var logs: LogsDTO? = null
        // Bit 1 is presentation, bit 2 is network and bit 4 is logs.
        var seenMask: Int = 0
        var decoding: Boolean = true
        while (decoding) {
            val index: Int = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    // The presentation object itself is required here, even though every field
                    // inside PresentationDTO has a default. Inside that object, absent fields take
                    // those defaults.
                    presentation = input.decodeSerializableElement<PresentationDTO?>(descriptor, 0, PresentationDTOSerializer, presentation)
                    seenMask = seenMask or 1
                }

                1 -> {
                    network = input.decodeSerializableElement<NetworkDTO?>(descriptor, 1, NetworkDTOSerializer, network)
                    seenMask = seenMask or 2
                }

                2 -> {
                    logs = input.decodeSerializableElement<LogsDTO?>(descriptor, 2, LogsDTOSerializer, logs)
                    seenMask = seenMask or 4
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        input.endStructure(descriptor)
        // All fields are required.
        if ((seenMask and 7) != 7) {
            // Example: settings with presentation and logs but no network give seenMask 5. Since 5
            // and 7 is 5, this throws and names network.
            throwMissingFieldException(seenMask, 7, descriptor)
        }
        // Each cast meets a non-null object, because a full mask means all three locals were
        // assigned by the decode calls.
        return SettingsDTO(
            presentation = presentation as PresentationDTO,
            network = network as NetworkDTO,
            logs = logs as LogsDTO,
        )
    }

    public override fun serialize(encoder: Encoder, value: SettingsDTO) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // Each nested object is written in index order, through the same serializer that
        // deserialize uses to read it.
        output.encodeSerializableElement(descriptor, 0, PresentationDTOSerializer, value.presentation)
        output.encodeSerializableElement(descriptor, 1, NetworkDTOSerializer, value.network)
        output.encodeSerializableElement(descriptor, 2, LogsDTOSerializer, value.logs)
        output.endStructure(descriptor)
    }

    // This returns an empty array because SettingsDTO has no type parameters.
    public override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
