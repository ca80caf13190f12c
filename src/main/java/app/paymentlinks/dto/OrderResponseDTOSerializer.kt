/*
 * Converts OrderResponseDTO to and from a kotlinx.serialization format by hand, using a descriptor
 * of fourteen elements. childSerializers, deserialize and serialize all rely on the same index
 * order. deserialize reads elements in whatever order the decoder reports them, records each index
 * it sees as a bit, and then rejects input that lacks any element without a default. serialize
 * always writes the ten required elements, and writes the four defaulted ones (state, userId,
 * userCountry, reason) only when they are non-null or the format asks for defaults. Adding or
 * reordering a property means changing the descriptor, the serializer array, both methods and the
 * required mask together.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.paymentlinks.dto

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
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
internal object OrderResponseDTOSerializer : GeneratedSerializer<OrderResponseDTO> {
    /**
     * Element order fixes each property's index from 0 to 13. The boolean marks an element
     * optional, and exactly state, userId, userCountry and reason are optional, matching the
     * properties that have a null default in OrderResponseDTO.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.solvivo.paymentlinks.network.data.dto.response.OrderResponseDTO", this, 14).apply {
        addElement("state", true)
        addElement("date", false)
        addElement("sessionId", false)
        addElement("bundleName", false)
        addElement("bundleId", false)
        addElement("bundleSKU", false)
        addElement("products", false)
        addElement("totalSum", false)
        addElement("totalSumCurrency", false)
        addElement("userId", true)
        addElement("userCountry", true)
        addElement("paymentMethodName", false)
        addElement("orderId", false)
        addElement("reason", true)
    }

    /**
     * Built once and reused for decoding and encoding products. It reads a list whose entries may
     * themselves be null, for example one product object followed by null.
     */
    private val productsSerializer = ListSerializer(ProductDTO.serializer().nullable)

    /**
     * Entry i of this array must describe element i of the descriptor. Every entry is nullable,
     * and entry 6 wraps the product list serializer so that the list itself may also be null.
     */
    @Suppress("EXTERNAL_SERIALIZER_USELESS")
    override fun childSerializers() = arrayOf<KSerializer<*>>(String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, productsSerializer.nullable, Double.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable)

    /**
     * Loops over decodeElementIndex until it returns -1 (end of structure). Each reported element
     * is decoded into its local and sets bit 1 shl index in bitMask. The presence check and
     * construction happen only after the loop ends.
     */
    override fun deserialize(decoder: Decoder): OrderResponseDTO {
        val composite: CompositeDecoder = decoder.beginStructure(descriptor)
        // Bit n set means element n appeared in the input, even if its value was an explicit null.
        // An explicit null therefore satisfies the required check.
        var bitMask: Int = 0
        var state: String? = null
        var date: String? = null
        var sessionId: String? = null
        var bundleName: String? = null
        var bundleId: String? = null
        var bundleSKU: String? = null
        var products: List<ProductDTO?>? = null
        var totalSum: Double? = null
        var totalSumCurrency: String? = null
        var userId: String? = null
        var userCountry: String? = null
        var paymentMethodName: String? = null
        var orderId: String? = null
        var reason: String? = null
        var decoding: Boolean = true
        while (decoding) {
            val index: Int = composite.decodeElementIndex(descriptor)
            when (index) {
                0 -> {
                    // The current value is passed as previousValue, so a key that appears twice is
                    // decoded again and simply sets its bit again.
                    state = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), state)
                    bitMask = bitMask or 1
                }

                1 -> {
                    date = composite.decodeNullableSerializableElement(descriptor, 1, String.serializer(), date)
                    bitMask = bitMask or 2
                }

                2 -> {
                    sessionId = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), sessionId)
                    bitMask = bitMask or 4
                }

                3 -> {
                    bundleName = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), bundleName)
                    bitMask = bitMask or 8
                }

                4 -> {
                    bundleId = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), bundleId)
                    bitMask = bitMask or 16
                }

                5 -> {
                    bundleSKU = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), bundleSKU)
                    bitMask = bitMask or 32
                }

                6 -> {
                    // Uses the shared list serializer; both a null list and a list holding null
                    // entries are accepted.
                    products = composite.decodeNullableSerializableElement(descriptor, 6, productsSerializer, products)
                    bitMask = bitMask or 64
                }

                7 -> {
                    totalSum = composite.decodeNullableSerializableElement(descriptor, 7, Double.serializer(), totalSum)
                    bitMask = bitMask or 128
                }

                8 -> {
                    totalSumCurrency = composite.decodeNullableSerializableElement(descriptor, 8, String.serializer(), totalSumCurrency)
                    bitMask = bitMask or 256
                }

                9 -> {
                    userId = composite.decodeNullableSerializableElement(descriptor, 9, String.serializer(), userId)
                    bitMask = bitMask or 512
                }

                10 -> {
                    userCountry = composite.decodeNullableSerializableElement(descriptor, 10, String.serializer(), userCountry)
                    bitMask = bitMask or 1024
                }

                11 -> {
                    paymentMethodName = composite.decodeNullableSerializableElement(descriptor, 11, String.serializer(), paymentMethodName)
                    bitMask = bitMask or 2048
                }

                12 -> {
                    orderId = composite.decodeNullableSerializableElement(descriptor, 12, String.serializer(), orderId)
                    bitMask = bitMask or 4096
                }

                13 -> {
                    reason = composite.decodeNullableSerializableElement(descriptor, 13, String.serializer(), reason)
                    bitMask = bitMask or 8192
                }

                -1 -> decoding = false
                else -> throw UnknownFieldException(index)
            }
        }
        // Closes the object before validation, so a missing field is reported only after the whole
        // input object has been read.
        composite.endStructure(descriptor)
        // Fields without a default (date..totalSumCurrency, paymentMethodName, orderId) must be present
        if (6654 != (bitMask and 6654)) {
            // Example: input lacking orderId leaves bit 4096 clear, so bitMask and 6654 gives
            // 2558. The library then throws a MissingFieldException that names the absent elements
            // from the descriptor.
            throwMissingFieldException(bitMask, 6654, descriptor)
        }
        // Optional elements that never appeared stay at their initial null, which equals their
        // declared default.
        return OrderResponseDTO(
            state = state,
            date = date,
            sessionId = sessionId,
            bundleName = bundleName,
            bundleId = bundleId,
            bundleSKU = bundleSKU,
            products = products,
            totalSum = totalSum,
            totalSumCurrency = totalSumCurrency,
            userId = userId,
            userCountry = userCountry,
            paymentMethodName = paymentMethodName,
            orderId = orderId,
            reason = reason
        )
    }

    /**
     * Writes elements in index order. Required elements are always emitted, so a null date is
     * written as an explicit null rather than omitted.
     */
    @Suppress("EXTERNAL_SERIALIZER_USELESS")
    override fun serialize(encoder: Encoder, value: OrderResponseDTO) {
        val composite: CompositeEncoder = encoder.beginStructure(descriptor)
        // An optional element is skipped when it is null and the encoder does not ask for
        // defaults. Decoding then restores null, so the value survives a round trip either way.
        if ((composite.shouldEncodeElementDefault(descriptor, 0)) || (value.state != null)) composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.state)
        composite.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.date)
        composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.sessionId)
        composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.bundleName)
        composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.bundleId)
        composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.bundleSKU)
        composite.encodeNullableSerializableElement(descriptor, 6, productsSerializer, value.products)
        composite.encodeNullableSerializableElement(descriptor, 7, Double.serializer(), value.totalSum)
        composite.encodeNullableSerializableElement(descriptor, 8, String.serializer(), value.totalSumCurrency)
        if ((composite.shouldEncodeElementDefault(descriptor, 9)) || (value.userId != null)) composite.encodeNullableSerializableElement(descriptor, 9, String.serializer(), value.userId)
        if ((composite.shouldEncodeElementDefault(descriptor, 10)) || (value.userCountry != null)) composite.encodeNullableSerializableElement(descriptor, 10, String.serializer(), value.userCountry)
        composite.encodeNullableSerializableElement(descriptor, 11, String.serializer(), value.paymentMethodName)
        composite.encodeNullableSerializableElement(descriptor, 12, String.serializer(), value.orderId)
        if ((composite.shouldEncodeElementDefault(descriptor, 13)) || (value.reason != null)) composite.encodeNullableSerializableElement(descriptor, 13, String.serializer(), value.reason)
        composite.endStructure(descriptor)
    }
}
