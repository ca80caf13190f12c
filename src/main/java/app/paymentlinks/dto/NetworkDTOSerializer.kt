/*
 * Converts a NetworkDTO by handing its two required elements to OrderValidationDTOSerializer and
 * ConnectionDTOSerializer. The descriptor's index order, 0 orderValidation and 1 connection, is
 * shared by childSerializers, the decode branches and the encode calls. Decoding marks each
 * element it reads in a bit mask. After the structure ends, it throws MissingFieldException naming
 * every element it did not see. A connection element that is present but empty still decodes,
 * because its own serializer fills in both timeouts.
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
 * Serializer for [NetworkDTO]; both elements are required.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
@Suppress("DuplicatedCode")
object NetworkDTOSerializer : GeneratedSerializer<NetworkDTO> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.NetworkDTO") {
        element("orderValidation", OrderValidationDTOSerializer.descriptor, isOptional = false)
        element("connection", ConnectionDTOSerializer.descriptor, isOptional = false)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        OrderValidationDTOSerializer,
        ConnectionDTOSerializer
    )

    override fun deserialize(decoder: Decoder): NetworkDTO {
        val input = decoder.beginStructure(descriptor)
        var orderValidation: OrderValidationDTO? = null
        var connection: ConfigEntry? = null
        // Bit 0 stands for orderValidation and bit 1 for connection, so a value of 3 means both
        // were read.
        var bitMask = 0
        var loop = true

        while (loop) {
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> {
                    orderValidation = input.decodeSerializableElement(descriptor, index, OrderValidationDTOSerializer, orderValidation)
                    bitMask = bitMask or 1
                }
                1 -> {
                    // The value decoded so far is passed along in case the decoder reports this
                    // index twice.
                    connection = input.decodeSerializableElement(descriptor, index, ConnectionDTOSerializer, connection)
                    bitMask = bitMask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // Both elements must have been read
        if ((bitMask and 3) != 3) {
            // Example: bitMask 1 leaves index 1 unset, so the exception lists only connection.
            val missingFields = (0 until 2)
                .filter { (bitMask and (1 shl it)) == 0 }
                .map { descriptor.getElementName(it) }
            throw MissingFieldException(missingFields, descriptor.serialName)
        }
        // These assertions hold because the mask check guarantees that both elements were decoded.
        return NetworkDTO(
            orderValidation!!,
            connection!!
        )
    }

    /**
     * Both elements are always written, because neither has a default that could be left out.
     */
    override fun serialize(encoder: Encoder, value: NetworkDTO) {
        val output = encoder.beginStructure(descriptor)
        output.encodeSerializableElement(descriptor, 0, OrderValidationDTOSerializer, value.orderValidation)
        output.encodeSerializableElement(descriptor, 1, ConnectionDTOSerializer, value.connection)
        output.endStructure(descriptor)
    }
}
