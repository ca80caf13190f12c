/*
 * Builds an SDK error for a customer ID mismatch and passes the configured ID as the message
 * template's only format argument.
 */
package app.checkout.events

internal data class CustomerIdMismatchError(val customerId: String) : SdkError(
        message = "Customer ID mismatch — the order's Customer ID does not match the SDK configuration. Configured ID: %s",
        code = 3007,
        formatArgs = arrayOf(customerId)
)
