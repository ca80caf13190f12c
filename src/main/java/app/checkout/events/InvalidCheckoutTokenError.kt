/*
 * Error 1007, which formats the received checkout token into its message's single %s.
 */
package app.checkout.events

data class InvalidCheckoutTokenError(val checkoutToken: String) : SdkError(
  "The checkout token used is incorrect or does not match the project ID. Token received: %s",
  1007, arrayOf(checkoutToken)
)
