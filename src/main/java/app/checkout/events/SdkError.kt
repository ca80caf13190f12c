/*
 * Models SDK errors as a message template, a numeric code and format arguments, which
 * formatMessage renders on demand. Errors that take a parameter are data subclasses passing one
 * argument for the template's %s, while fixed errors are shared companion instances with no
 * arguments.
 */
package app.checkout.events

abstract class SdkError(val message: String, val code: Int, val formatArgs: Array<Any?>) {
  /**
   * Substitutes formatArgs into message with String.format, so for
   * EnvironmentMismatchError("staging") the %s becomes "staging".
   */
  fun formatMessage(): String {
    return String.format(message, *formatArgs)
  }

  /**
   * Because this is final, data subclasses cannot generate their own toString, so every error
   * prints like "SdkError [1002:No network connection]".
   */
  final override fun toString() = "SdkError [$code:${formatMessage()}]"

  /**
   * Private, so only the companion can build errors without arguments, and their messages contain
   * no %, so formatting returns them as written.
   */
  private class Catalogued(message: String, code: Int) : SdkError(message, code, emptyArray())

  /** The SDK's errors without parameters, and PURCHASE_ID_INVALID(data). */
  companion object {
    @JvmField val UNKNOWN: SdkError = Catalogued("Unknown error", 1000)
    @JvmField val INIT_FAILED: SdkError = Catalogued("SDK initialization failed", 1001)
    @JvmField val NETWORK: SdkError = Catalogued("No network connection", 1002)
    @JvmField val TIMEOUT: SdkError = Catalogued("Request timed out", 1003)
    @JvmField val HTTP: SdkError = Catalogued("Request failed", 1004)
    @JvmField val PARSE: SdkError = Catalogued("Response could not be read", 1005)
    @JvmField val INVALID_URL: SdkError = Catalogued("Checkout URL is invalid", 2000)
    @JvmField val INVALID_FINAL_URL: SdkError = Catalogued("Final checkout URL is not https", 2001)
    @JvmField val CAPABILITY: SdkError = Catalogued("No registered plugin can show this browser mode", 2002)
    @JvmField val MISSING_URL: SdkError = Catalogued("Checkout URL is missing", 2003)
    @JvmField val BROWSER_UNAVAILABLE: SdkError = Catalogued("No browser available", 2004)
    @JvmField val CHECKOUT_FAILED: SdkError = Catalogued("Checkout could not be opened", 2005)
    @JvmField val SESSION_CANCELED: SdkError = Catalogued("Checkout session canceled", 3000)
    @JvmField val PAYMENT_FAILED: SdkError = Catalogued("Payment failed", 3001)

    fun PURCHASE_ID_INVALID(data: String): SdkError = PurchaseIdInvalidError(data)
  }
}
