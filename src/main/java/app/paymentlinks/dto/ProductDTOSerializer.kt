/*
 * Reads and writes ProductDTO as three required string elements: name, sku and amount. deserialize
 * collects them in any order and records each in a bitmask. Once the structure ends, it throws
 * unless all three were seen. serialize emits them in descriptor order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paymentlinks.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object ProductDTOSerializer : GeneratedSerializer<ProductDTO> {
    /**
     * The descriptor is built lazily. Indexes 0, 1 and 2 map to bits 1, 2 and 4 in deserialize.
     */
    public override val descriptor: SerialDescriptor by lazy {
        PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.ProductDTO", this, 3).apply {
            addElement("name", false)
            addElement("sku", false)
            addElement("amount", false)
        }
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(String.serializer(), String.serializer(), String.serializer())
    }

    public override fun deserialize(decoder: Decoder): ProductDTO {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var name: String? = null
        var sku: String? = null
        var amount: String? = null
        // There is one bit per element, and 7 means all three were seen.
        var seenMask: Int = 0
        var decoding: Boolean = true
        while (decoding) {
            val index: Int = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    // A duplicate name key replaces the earlier value, and the bit is set again
                    // without error.
                    name = input.decodeStringElement(descriptor, 0)
                    seenMask = seenMask or 1
                }

                1 -> {
                    sku = input.decodeStringElement(descriptor, 1)
                    seenMask = seenMask or 2
                }

                2 -> {
                    amount = input.decodeStringElement(descriptor, 2)
                    seenMask = seenMask or 4
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        input.endStructure(descriptor)
        // All fields are required.
        if ((seenMask and 7) != 7) {
            // Example: if amount is absent, seenMask stays at 1 or 2 = 3. Since 3 and 7 is 3, this
            // throws and names amount.
            throwMissingFieldException(seenMask, 7, descriptor)
        }
        // Each cast meets a string, because a full mask means all three locals were assigned.
        return ProductDTO(
            name = name as String,
            sku = sku as String,
            amount = amount as String,
        )
    }

    public override fun serialize(encoder: Encoder, value: ProductDTO) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // All three elements are written every time, in index order 0, 1, 2.
        output.encodeStringElement(descriptor, 0, value.name)
        output.encodeStringElement(descriptor, 1, value.sku)
        output.encodeStringElement(descriptor, 2, value.amount)
        output.endStructure(descriptor)
    }

    /**
     * This returns an empty array because ProductDTO has no type parameters.
     */
    public override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
