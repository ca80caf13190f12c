/*
 * Starts a price-points request for the current CheckoutController and logs the fetch. It wires
 * the request, success and failure callbacks to the controller, and collection runs in the
 * controller's scope.
 */
package app.checkout

import app.checkout.events.FetchPricePointsEvent
import app.core.ResultCollector
import app.paymentlinks.net.PaymentLinksApi
import app.logging.AcLogger

// Fetches the price points for the active checkout controller, if there is one.
internal object PricePointsAction : Function0<Unit> {
    override fun invoke() {
        val controller = CheckoutController.instance
        // With no controller instance, nothing is logged or requested.
        if (controller != null) {
            AcLogger.log(FetchPricePointsEvent)
            val handler = ResultCollector(PaymentLinksApi.getPricePoints())
            handler.onLoad = RequestEventLambda
            handler.onSuccess = controller::onPricePointsSuccess
            handler.onFail = controller::onPricePointsFail
            handler.collectIn(controller.scope)
        }
    }
}
