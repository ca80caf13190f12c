/*
 * Builds an SDK error for an invalid purchase ID and passes that ID as the format argument.
 */
package app.checkout.events

internal data class PurchaseIdInvalidError(val purchaseId: String) : SdkError(
    message = "Purchase ID is invalid. Provided Purchase ID: %s",
    code = 8000,
    formatArgs = arrayOf(purchaseId)
)
