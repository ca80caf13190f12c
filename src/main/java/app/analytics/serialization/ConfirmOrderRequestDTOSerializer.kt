/*
 * Hand-written kotlinx.serialization serializer for ConfirmOrderRequestDTO, which has two required
 * string elements, purchaseId and player. deserialize tracks the decoded indices in a two-bit mask
 * and fails when either element is absent. serialize writes both elements in index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.analytics.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EMPTY_SERIALIZER_ARRAY
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object ConfirmOrderRequestDTOSerializer : GeneratedSerializer<ConfirmOrderRequestDTO> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.request.ConfirmOrderRequestDTO", this, 2).apply {
        addElement("purchaseId", false)
        // pushAnnotation attaches to the element added just before it, so each annotation call
        // must follow its addElement. These calls mirror the property annotations on the DTO, and
        // format code can read them through getElementAnnotations.
        pushAnnotation(FieldOptionAnnotation(false))
        // Element 1 uses the serial name player, matching the SerialName on playerId, so input
        // must key the player identifier as player.
        addElement("player", false)
        pushAnnotation(FieldOptionAnnotation(true))
    }
    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(stringSerializer, stringSerializer)
    }

    override fun deserialize(decoder: Decoder): ConfirmOrderRequestDTO {
        val descriptor = descriptor
        var reading = true
        // Bit 0 marks purchaseId and bit 1 marks playerId, so a value of 3 means both were read.
        var mask = 0
        var purchaseId: String? = null
        var playerId: String? = null
        val input = decoder.beginStructure(descriptor)
        while (reading) {
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> {
                    reading = false
                }
                0 -> {
                    purchaseId = input.decodeStringElement(descriptor, 0)
                    mask = mask or 1
                }
                1 -> {
                    playerId = input.decodeStringElement(descriptor, 1)
                    mask = mask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // Both elements are required
        if ((mask and 3) != 3) {
            // For instance, input with only player yields mask 2; 2 and 3 is 2, not 3, so this
            // throws and names purchaseId.
            throwMissingFieldException(mask, 3, descriptor)
        }
        return ConfirmOrderRequestDTO(purchaseId!!, playerId!!)
    }

    /**
     * Writes purchaseId at index 0 and playerId at index 1, which the descriptor names player.
     */
    override fun serialize(encoder: Encoder, value: ConfirmOrderRequestDTO) {
        val descriptor = descriptor
        val enc = encoder.beginStructure(descriptor)
        enc.encodeStringElement(descriptor, 0, value.purchaseId)
        enc.encodeStringElement(descriptor, 1, value.playerId)
        enc.endStructure(descriptor)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return EMPTY_SERIALIZER_ARRAY
    }
}
