package app.checkout.events

/**
 * Each subclass must pass one formatArgs entry for each %s in message, or formatting throws.
 */
abstract class SdkError(val message: String, val code: Int, val formatArgs: Array<Any?>) {
  /**
   * Too few args throws MissingFormatArgumentException, extra args are ignored.
   */
  fun formatMessage(): String {
    return String.format(message, *formatArgs)
  }

  /**
   * Final, so data subclasses keep this form instead of a generated toString.
   */
  final override fun toString() = "SdkError [$code:${formatMessage()}]"
}
