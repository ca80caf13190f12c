/*
 * Error 3005, which puts the provided purchase ID into its message's %s.
 */
package app.checkout.events

data class PurchaseOrderNotFoundError(val purchaseId: String) : SdkError(
  "No order was found for the provided Purchase ID. Provided: %s",
  3005, arrayOf(purchaseId)
)
