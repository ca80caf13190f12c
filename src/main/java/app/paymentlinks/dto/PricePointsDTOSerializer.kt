/*
 * Reads and writes PricePointsDTO as a two-element structure in any kotlinx.serialization format,
 * and both elements are required. The descriptor fixes the element order. childSerializers,
 * deserialize and serialize all use the list serializer held in PricePointsDTO.serializers
 * together with PricePointsDataModelSerializer. deserialize records in a bitmask which elements
 * arrived, and it builds the object only once both are present. The file-level suppression lets
 * this code call library-internal helpers such as PluginGeneratedSerialDescriptor and
 * throwMissingFieldException.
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

@OptIn(InternalSerializationApi::class)
internal object PricePointsDTOSerializer : GeneratedSerializer<PricePointsDTO> {
    /**
     * The descriptor is built lazily on first use. Element index i matches bit 1 shl i in
     * deserialize, so adding or reordering elements means changing the masks as well.
     */
    public override val descriptor: SerialDescriptor by lazy {
        PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.PricePointsDTO", this, 2).apply {
            addElement("pricingPoints", false)
            addElement("pricingPointData", false)
        }
    }

    public override fun childSerializers(): Array<KSerializer<*>> {
        // The !! throws if PricePointsDTO.serializers[0] is ever null.
        return arrayOf(PricePointsDTO.serializers[0]!!, PricePointsDataModelSerializer)
    }

    @Suppress("UNCHECKED_CAST")
    public override fun deserialize(decoder: Decoder): PricePointsDTO {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        val serializers: Array<out KSerializer<*>?> = PricePointsDTO.serializers
        var pricingPoints: List<PricingPointsModel>? = null
        var pricingPointData: PricePointsDataModel? = null
        // Bit 1 marks pricingPoints, bit 2 marks pricingPointData, and 3 means both.
        var seenMask: Int = 0
        var decoding: Boolean = true
        while (decoding) {
            val index: Int = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    // The value read so far is passed as previousValue, so a repeated key reaches
                    // the decoder along with the earlier list. The mask bit is simply set again.
                    pricingPoints = input.decodeSerializableElement<List<PricingPointsModel>?>(descriptor, 0, serializers[0] as KSerializer<List<PricingPointsModel>>, pricingPoints)
                    seenMask = seenMask or 1
                }

                1 -> {
                    pricingPointData = input.decodeSerializableElement<PricePointsDataModel?>(descriptor, 1, PricePointsDataModelSerializer, pricingPointData)
                    seenMask = seenMask or 2
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        input.endStructure(descriptor)
        // Both fields are required.
        if ((seenMask and 3) != 3) {
            // Example: input with only pricingPoints leaves seenMask at 1, and 1 and 3 is 1, so
            // this throws and names pricingPointData as missing.
            throwMissingFieldException(seenMask, 3, descriptor)
        }
        // These casts do not meet null here, because a full mask means both locals were assigned
        // by the decode calls above with non-null serializers.
        return PricePointsDTO(
            pricingPoints = pricingPoints as List<PricingPointsModel>,
            pricingPointData = pricingPointData as PricePointsDataModel,
        )
    }

    @Suppress("UNCHECKED_CAST")
    public override fun serialize(encoder: Encoder, value: PricePointsDTO) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        // Both elements are written every time, in index order, and neither is skipped.
        output.encodeSerializableElement(descriptor, 0, PricePointsDTO.serializers[0] as KSerializer<List<PricingPointsModel>>, value.pricingPoints)
        output.encodeSerializableElement(descriptor, 1, PricePointsDataModelSerializer, value.pricingPointData)
        output.endStructure(descriptor)
    }

    public override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
