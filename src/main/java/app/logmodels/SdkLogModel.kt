/*
 * Converts SdkLogModel, which has six required string fields, to and from kotlinx.serialization
 * formats with a hand-written serializer. serialize passes the open structure to the companion's
 * write, which emits the fields by index. deserialize reads them in fixed order or by reported
 * index, and tracks each one in a bit mask before building the model. Indices 0 to 5 must agree
 * across the descriptor, write and deserialize.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.logmodels

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = SdkLogModelSerializer::class)
data class SdkLogModel(
  val environment: String,
  val xPublisherToken: String,
  val platform: String,
  val packageName: String,
  val sdkV: String,
  val engineV: String
) {
  companion object {
    /**
     * Every field is written as a plain string element in descriptor index order, and none is
     * omitted even when it is empty.
     */
    fun write(self: SdkLogModel, output: CompositeEncoder, serialDesc: SerialDescriptor) {
      output.encodeStringElement(serialDesc, 0, self.environment)
      output.encodeStringElement(serialDesc, 1, self.xPublisherToken)
      output.encodeStringElement(serialDesc, 2, self.platform)
      output.encodeStringElement(serialDesc, 3, self.packageName)
      output.encodeStringElement(serialDesc, 4, self.sdkV)
      output.encodeStringElement(serialDesc, 5, self.engineV)
    }
  }
}

object SdkLogModelSerializer : KSerializer<SdkLogModel> {
  /**
   * The element order here sets the indices used below. The locals sdkVersion and engineVersion
   * hold the elements sdkV and engineV at indices 4 and 5.
   */
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.solvivo.core.models.SdkLogModel") {
    element<String>("environment")
    element<String>("xPublisherToken")
    element<String>("platform")
    element<String>("packageName")
    element<String>("sdkV")
    element<String>("engineV")
  }

  @OptIn(InternalSerializationApi::class)
  override fun deserialize(decoder: Decoder): SdkLogModel {
    // bit mask of the fields read so far
    var seen = 0
    var environment: String? = null
    var xPublisherToken: String? = null
    var platform: String? = null
    var packageName: String? = null
    var sdkVersion: String? = null
    var engineVersion: String? = null
    decoder.decodeStructure(descriptor) {
      // In sequential mode all six strings are read in order, and the mask becomes 63 without
      // setting a bit per field.
      if (decodeSequentially()) {
        environment = decodeStringElement(descriptor, 0)
        xPublisherToken = decodeStringElement(descriptor, 1)
        platform = decodeStringElement(descriptor, 2)
        packageName = decodeStringElement(descriptor, 3)
        sdkVersion = decodeStringElement(descriptor, 4)
        engineVersion = decodeStringElement(descriptor, 5)
        seen = 63
      } else {
        while (true) {
          // Fields may arrive in any order or more than once. A repeated index overwrites the
          // earlier string, and its bit, which is already set, stays set.
          when (val index = decodeElementIndex(descriptor)) {
            CompositeDecoder.DECODE_DONE -> break
            0 -> {
              environment = decodeStringElement(descriptor, 0)
              seen = seen or 1
            }
            1 -> {
              xPublisherToken = decodeStringElement(descriptor, 1)
              seen = seen or 2
            }
            2 -> {
              platform = decodeStringElement(descriptor, 2)
              seen = seen or 4
            }
            3 -> {
              packageName = decodeStringElement(descriptor, 3)
              seen = seen or 8
            }
            4 -> {
              // The bit for index n is 1 shl n, so index 4 maps to 0x10 and index 5 maps to 0x20.
              sdkVersion = decodeStringElement(descriptor, 4)
              seen = seen or 0x10
            }
            5 -> {
              engineVersion = decodeStringElement(descriptor, 5)
              seen = seen or 0x20
            }
            else -> throw UnknownFieldException(index)
          }
        }
      }
    }
    // all six fields are required
    if ((seen and 63) != 63) {
      // If, for example, platform never arrives, the mask is 63 minus 4, which is 59. The
      // exception then reports that bit as missing, so a null never reaches the constructor.
      throwMissingFieldException(seen, 63, descriptor)
    }
    // The locals sdkVersion and engineVersion go into the sdkV and engineV parameters. The
    // assertions hold because the mask check above has passed.
    return SdkLogModel(
      environment = environment!!,
      xPublisherToken = xPublisherToken!!,
      platform = platform!!,
      packageName = packageName!!,
      sdkV = sdkVersion!!,
      engineV = engineVersion!!
    )
  }

  override fun serialize(encoder: Encoder, value: SdkLogModel) = encoder.encodeStructure(descriptor) {
    SdkLogModel.write(value, this, descriptor)
  }
}
