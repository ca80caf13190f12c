/*
 * Decodes theme colour strings into ARGB ints and encodes them back as "#AARRGGBB" strings.
 */
package com.talsano.surveys.infrastructure.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A theme colour as "#RRGGBB" or "#AARRGGBB" (the form Android's Color.parseColor takes) to a
 * colour int; "#RRGGBB" is opaque.
 */
object ColorSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Color", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Int {
        val text = decoder.decodeString()
        // The leading "#" is optional, so "FF0000" parses the same as "#FF0000".
        val hex = text.removePrefix("#")
        // The string is parsed as a Long so that eight-digit values above Int.MAX_VALUE, such as
        // "FF000000", do not fail.
        val value = hex.toLongOrNull(16)
        return when {
            value == null -> throw SerializationException("Not a colour: $text")
            // Six digits get full alpha: "#FF0000" becomes 0xFFFF0000, which is opaque red.
            hex.length == 6 -> (value or 0xFF000000L).toInt()
            // toInt keeps the low 32 bits, so "#80FF0000" becomes a negative int with alpha 0x80.
            hex.length == 8 -> value.toInt()
            else -> throw SerializationException("Not a colour: $text")
        }
    }

    override fun serialize(encoder: Encoder, value: Int) {
        // %08X prints all eight hex digits, alpha included, so opaque red is written as
        // "#FFFF0000" rather than "#FF0000".
        encoder.encodeString("#%08X".format(value))
    }
}
