/*
 * Reads and writes PricePointsDataModel as a seven-element structure where every element may be
 * null but none is optional. deserialize records each element it meets as one bit of seenMask. It
 * refuses to build the model unless all seven bits are set, so a missing key fails while an
 * explicit null passes. serialize writes all seven elements and passes nulls through to the
 * encoder. childSerializers lists the same nullable types in the same order as the descriptor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paymentlinks.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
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
internal object PricePointsDataModelSerializer : GeneratedSerializer<PricePointsDataModel> {
    /**
     * This order defines indexes 0 to 6. childSerializers, the when branches, the bit values and
     * serialize must all follow the same order.
     */
    public override val descriptor: SerialDescriptor by lazy {
        PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.PricePointsDataModel", this, 7).apply {
            addElement("currencyCode", false)
            addElement("currencySymbol", false)
            addElement("fractionalSeparator", false)
            addElement("milSeparator", false)
            addElement("symbolPosition", false)
            addElement("spacing", false)
            addElement("multiplier", false)
        }
    }

    /**
     * Each serializer is wrapped with .nullable so that a format inspecting the child serializers
     * sees that every element accepts null.
     */
    public override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Boolean.serializer().nullable,
            Int.serializer().nullable,
        )
    }

    public override fun deserialize(decoder: Decoder): PricePointsDataModel {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        // Bits 1, 2, 4, 8, 16, 32 and 64 stand for indexes 0 to 6, so index i sets 1 shl i. All
        // seven bits together make 127.
        var seenMask: Int = 0
        // The locals start as null, so their values cannot tell a missing key from an explicit
        // null. Only seenMask can make that distinction.
        var currencyCode: String? = null
        var currencySymbol: String? = null
        var fractionalSeparator: String? = null
        var milSeparator: String? = null
        var symbolPosition: String? = null
        var spacing: Boolean? = null
        var multiplier: Int? = null
        var decoding: Boolean = true
        while (decoding) {
            val index: Int = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    // decodeNullableSerializableElement takes the non-null String serializer and
                    // returns null itself when the input holds null. The bit is set either way.
                    currencyCode = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), currencyCode)
                    seenMask = seenMask or 1
                }

                1 -> {
                    currencySymbol = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), currencySymbol)
                    seenMask = seenMask or 2
                }

                2 -> {
                    fractionalSeparator = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), fractionalSeparator)
                    seenMask = seenMask or 4
                }

                3 -> {
                    milSeparator = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(), milSeparator)
                    seenMask = seenMask or 8
                }

                4 -> {
                    symbolPosition = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), symbolPosition)
                    seenMask = seenMask or 16
                }

                5 -> {
                    spacing = input.decodeNullableSerializableElement(descriptor, 5, Boolean.serializer(), spacing)
                    seenMask = seenMask or 32
                }

                6 -> {
                    multiplier = input.decodeNullableSerializableElement(descriptor, 6, Int.serializer(), multiplier)
                    seenMask = seenMask or 64
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        // The structure is closed before the presence check, so a missing field is reported only
        // after the whole object has been read.
        input.endStructure(descriptor)
        // Every field must be present, even when its value is null.
        if ((seenMask and 127) != 127) {
            // Example: if symbolPosition is absent, the mask is 1+2+4+8+32+64 = 111. Since 111 and
            // 127 is 111, this throws and names symbolPosition.
            throwMissingFieldException(seenMask, 127, descriptor)
        }
        // No casts are needed here because every constructor parameter is nullable.
        return PricePointsDataModel(
            currencyCode = currencyCode,
            currencySymbol = currencySymbol,
            fractionalSeparator = fractionalSeparator,
            milSeparator = milSeparator,
            symbolPosition = symbolPosition,
            spacing = spacing,
            multiplier = multiplier,
        )
    }

    /**
     * All seven elements are written in index order. Null values are handed to the encoder as
     * nulls rather than dropped by this code.
     */
    public override fun serialize(encoder: Encoder, value: PricePointsDataModel) {
        val output: CompositeEncoder = encoder.beginStructure(descriptor)
        output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.currencyCode)
        output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.currencySymbol)
        output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.fractionalSeparator)
        output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.milSeparator)
        output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.symbolPosition)
        output.encodeNullableSerializableElement(descriptor, 5, Boolean.serializer(), value.spacing)
        output.encodeNullableSerializableElement(descriptor, 6, Int.serializer(), value.multiplier)
        output.endStructure(descriptor)
    }

    /**
     * This returns an empty array because PricePointsDataModel has no type parameters.
     */
    public override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
