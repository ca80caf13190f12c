/*
 * Reads and writes PricingPointsModel as three required string elements. deserialize reads them in
 * whatever order the decoder reports them and marks each one in a three-bit mask. It builds the
 * model only when all three have arrived. serialize writes them back in descriptor order.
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
internal object PricingPointsModelSerializer : GeneratedSerializer<PricingPointsModel> {
    /**
     * Element indexes 0 to 2 follow this order and match bits 1, 2 and 4 in deserialize.
     */
    public override val descriptor: SerialDescriptor by lazy {
        PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.PricingPointsModel", this, 3).apply {
            addElement("basePriceInUSD", false)
            addElement("localizedPrice", false)
            addElement("formattedPrice", false)
        }
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        // These are non-nullable string serializers, matching the String properties and the
        // decodeStringElement calls below.
        return arrayOf<KSerializer<*>>(String.serializer(), String.serializer(), String.serializer())
    }

    public override fun deserialize(decoder: Decoder): PricingPointsModel {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        // The nullable locals hold each value until the mask shows that it was read.
        var basePriceInUSD: String? = null
        var localizedPrice: String? = null
        var formattedPrice: String? = null
        var seenMask: Int = 0
        var decoding: Boolean = true
        while (decoding) {
            val index: Int = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    // decodeStringElement reads the string as a primitive. A repeated key
                    // overwrites the earlier value and sets the same bit again.
                    basePriceInUSD = input.decodeStringElement(descriptor, 0)
                    seenMask = seenMask or 1
                }

                1 -> {
                    localizedPrice = input.decodeStringElement(descriptor, 1)
                    seenMask = seenMask or 2
                }

                2 -> {
                    formattedPrice = input.decodeStringElement(descriptor, 2)
                    seenMask = seenMask or 4
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        input.endStructure(descriptor)
        // All fields are required.
        if ((seenMask and 7) != 7) {
            // Example: input with only basePriceInUSD and formattedPrice gives seenMask 1 or 4 =
            // 5. Since 5 and 7 is 5, this throws for localizedPrice.
            throwMissingFieldException(seenMask, 7, descriptor)
        }
        // Each cast meets a string, because a full mask means every local was assigned by
        // decodeStringElement.
        return PricingPointsModel(
            basePriceInUSD = basePriceInUSD as String,
            localizedPrice = localizedPrice as String,
            formattedPrice = formattedPrice as String,
        )
    }

    public override fun serialize(encoder: Encoder, value: PricingPointsModel) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // All three strings are written every time, in index order.
        output.encodeStringElement(descriptor, 0, value.basePriceInUSD)
        output.encodeStringElement(descriptor, 1, value.localizedPrice)
        output.encodeStringElement(descriptor, 2, value.formattedPrice)
        output.endStructure(descriptor)
    }

    public override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
