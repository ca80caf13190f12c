package app.checkout.events

/**
 * Code 8000; the description's single %s takes purchaseId from params.
 */
internal data class PurchaseIdInvalidError(val purchaseId: String) : SdkError(
    description = "Purchase ID is invalid. Provided Purchase ID: %s",
    codeInt = 8000,
    params = arrayOf(purchaseId)
)
