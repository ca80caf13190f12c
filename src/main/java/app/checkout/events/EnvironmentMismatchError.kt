/*
 * Error 3006, whose message takes the environment name as its only format argument.
 */
package app.checkout.events

data class EnvironmentMismatchError(val environment: String) : SdkError(
  "The Publisher Token or Checkout Token does not match the current environment. Current environment: %s",
  3006, arrayOf(environment)
)
