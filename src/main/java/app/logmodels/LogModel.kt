/*
 * Converts LogModel to and from kotlinx.serialization formats with a hand-written serializer in
 * which all six fields are required. serialize passes the open structure to the companion's write.
 * deserialize reads fields either in fixed order or by the indices the format reports, records
 * each one in a bit mask, and fails unless all six are present. The file-level suppression allows
 * the call to the library's internal throwMissingFieldException.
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

@Serializable(with = LogModelSerializer::class)
data class LogModel(
  val log: String,
  val traceId: String,
  val device: DeviceLogModel,
  val sdk: SdkLogModel,
  val event: EventLogModel,
  val customer: CustomerLogModel
) {
  companion object {
    /**
     * Every field is written, and none is skipped, using the element index it has in
     * LogModelSerializer.descriptor. The nested models go through their own serializers, so
     * device, sdk, event and customer are written as nested structures.
     */
    fun write(self: LogModel, output: CompositeEncoder, serialDesc: SerialDescriptor) {
      output.encodeStringElement(serialDesc, 0, self.log)
      output.encodeStringElement(serialDesc, 1, self.traceId)
      output.encodeSerializableElement(serialDesc, 2, DeviceLogModel.serializer(), self.device)
      output.encodeSerializableElement(serialDesc, 3, SdkLogModel.serializer(), self.sdk)
      output.encodeSerializableElement(serialDesc, 4, EventLogModel.serializer(), self.event)
      output.encodeSerializableElement(serialDesc, 5, CustomerLogModel.serializer(), self.customer)
    }
  }
}

object LogModelSerializer : KSerializer<LogModel> {
  /**
   * The order of these element calls fixes the indices 0 to 5. Adding, removing or reordering one
   * means changing write and both decode branches to match.
   */
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.solvivo.core.models.LogModel") {
    element<String>("log")
    element<String>("traceId")
    element<DeviceLogModel>("device")
    element<SdkLogModel>("sdk")
    element<EventLogModel>("event")
    element<CustomerLogModel>("customer")
  }

  @OptIn(InternalSerializationApi::class)
  override fun deserialize(decoder: Decoder): LogModel {
    // bit mask of the fields read so far
    var seen = 0
    var log: String? = null
    var traceId: String? = null
    var device: DeviceLogModel? = null
    var sdk: SdkLogModel? = null
    var event: EventLogModel? = null
    var customer: CustomerLogModel? = null
    decoder.decodeStructure(descriptor) {
      // When the format promises every element in declaration order, each one is read once by its
      // known index. The mask is then set straight to 63, which is 0b111111, meaning all six bits
      // are set.
      if (decodeSequentially()) {
        log = decodeStringElement(descriptor, 0)
        traceId = decodeStringElement(descriptor, 1)
        device = decodeSerializableElement(descriptor, 2, DeviceLogModel.serializer(), null)
        sdk = decodeSerializableElement(descriptor, 3, SdkLogModel.serializer(), null)
        event = decodeSerializableElement(descriptor, 4, EventLogModel.serializer(), null)
        customer = decodeSerializableElement(descriptor, 5, CustomerLogModel.serializer(), null)
        seen = 63
      } else {
        while (true) {
          // The decoder reports fields in any order, and each case sets its own bit: index 0 sets
          // 1, up to index 5, which sets 0x20. Any index outside 0 to 5 raises
          // UnknownFieldException.
          when (val index = decodeElementIndex(descriptor)) {
            CompositeDecoder.DECODE_DONE -> break
            0 -> {
              log = decodeStringElement(descriptor, 0)
              seen = seen or 1
            }
            1 -> {
              traceId = decodeStringElement(descriptor, 1)
              seen = seen or 2
            }
            2 -> {
              // The value read so far is passed as the old value, so a repeated key is decoded
              // against it. A repeated string field simply overwrites the earlier value.
              device = decodeSerializableElement(descriptor, 2, DeviceLogModel.serializer(), device)
              seen = seen or 4
            }
            3 -> {
              sdk = decodeSerializableElement(descriptor, 3, SdkLogModel.serializer(), sdk)
              seen = seen or 8
            }
            4 -> {
              event = decodeSerializableElement(descriptor, 4, EventLogModel.serializer(), event)
              seen = seen or 0x10
            }
            5 -> {
              customer = decodeSerializableElement(descriptor, 5, CustomerLogModel.serializer(), customer)
              seen = seen or 0x20
            }
            else -> throw UnknownFieldException(index)
          }
        }
      }
    }
    // all six fields are required
    if ((seen and 63) != 63) {
      // For example, if customer is absent the mask is 0x1F, so 0x1F and 63 gives 31, not 63. The
      // exception is then raised with the mask that shows which of the six bits are unset.
      throwMissingFieldException(seen, 63, descriptor)
    }
    // These non-null assertions hold because each bit is set only right after its field has been
    // assigned a decoded value.
    return LogModel(
      log = log!!,
      traceId = traceId!!,
      device = device!!,
      sdk = sdk!!,
      event = event!!,
      customer = customer!!
    )
  }

  override fun serialize(encoder: Encoder, value: LogModel) = encoder.encodeStructure(descriptor) {
    LogModel.write(value, this, descriptor)
  }
}
