/*
 * Converts a BootResponseDTO to and from a structured format by handing each of its three elements
 * to that element's own serializer. The descriptor fixes the element order as 0 paths, 1 settings
 * and 2 validations. The descriptor, childSerializers, the decode branches and the encode calls
 * all rely on those same indices, so reordering one without the others breaks decoding. Decoding
 * accepts elements in whatever order the decoder reports them and records each one in a bit mask.
 * Once the structure ends, it rejects input that lacked any element.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paymentlinks.dto

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Serializer for [BootResponseDTO]; every element is required.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
@Suppress("DuplicatedCode")
object BootResponseDTOSerializer : GeneratedSerializer<BootResponseDTO> {
    /**
     * The child descriptors come from the same serializers used for decoding and encoding, so the
     * declared shape stays in step with what is actually read and written.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.BootResponseDTO") {
        element("paths", PathsDTOSerializer.descriptor, isOptional = false)
        element("settings", SettingsDTOSerializer.descriptor, isOptional = false)
        element("validations", ValidationsDTOSerializer.descriptor, isOptional = false)
    }

    /**
     * Returned in descriptor index order so that element i pairs with serializer i.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        PathsDTOSerializer,
        SettingsDTOSerializer,
        ValidationsDTOSerializer
    )

    override fun deserialize(decoder: Decoder): BootResponseDTO {
        val input = decoder.beginStructure(descriptor)
        var paths: PathsDTO? = null
        var settings: SettingsDTO? = null
        var validations: ValidationsDTO? = null
        // Bit i is set when element i has been read, so a value of 7 means all three arrived.
        var bitMask = 0
        var loop = true

        while (loop) {
            // decodeElementIndex returns -1 once the structure has no more elements, which ends
            // the loop; any index above 2 is rejected.
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> {
                    // The value decoded so far is passed as the previous value, in case the
                    // decoder reports the same index again.
                    paths = input.decodeSerializableElement(descriptor, index, PathsDTOSerializer, paths)
                    bitMask = bitMask or 1
                }
                1 -> {
                    settings = input.decodeSerializableElement(descriptor, index, SettingsDTOSerializer, settings)
                    bitMask = bitMask or 2
                }
                2 -> {
                    validations = input.decodeSerializableElement(descriptor, index, ValidationsDTOSerializer, validations)
                    bitMask = bitMask or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // All three elements must have been read
        if ((bitMask and 7) != 7) {
            // Example: bitMask 5 means paths and validations were read and bit 1 is clear, so the
            // exception names only settings.
            val missingFields = (0 until 3)
                .filter { (bitMask and (1 shl it)) == 0 }
                .map { descriptor.getElementName(it) }
            throw MissingFieldException(missingFields, descriptor.serialName)
        }
        // These non-null assertions cannot fail, because the mask check above guarantees that each
        // variable was assigned by a non-nullable serializer.
        return BootResponseDTO(
            paths!!,
            settings!!,
            validations!!
        )
    }

    /**
     * All three elements are written every time, in index order, because none of them has a
     * default that could be left out.
     */
    override fun serialize(encoder: Encoder, value: BootResponseDTO) {
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, PathsDTOSerializer, value.paths)
        output.encodeSerializableElement(descriptor, 1, SettingsDTOSerializer, value.settings)
        output.encodeSerializableElement(descriptor, 2, ValidationsDTOSerializer, value.validations)
        output.endStructure(descriptor)
    }
}
