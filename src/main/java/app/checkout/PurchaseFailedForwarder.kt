/*
 * Forwards an SdkError to the purchase listener's failure callback, passing null as the second
 * argument.
 */
package app.checkout

import app.checkout.events.SdkError
import com.solvivo.paymentlinks.interfaces.ICheckoutPurchase

internal class PurchaseFailedForwarder(

	private val listener: ICheckoutPurchase

) : Function1<SdkError, Unit> {

	override fun invoke(error: SdkError): Unit =

		listener.onPurchaseFailed(error, null)
}
