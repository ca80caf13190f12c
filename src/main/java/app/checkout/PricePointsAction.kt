package app.checkout

import app.checkout.events.FetchPricePointsEvent
import app.core.CompositeAdapter
import app.payments.async.PaymentLinksInvoker
import logging.SdkLogger
import pricing.PricePointsCall

// Fetches the price points for the active checkout controller, if there is one.
internal object PricePointsAction : Function0<Unit> {
    override fun invoke() {
        val controller = CheckoutController.instance
        // With no active controller, nothing is logged or fetched.
        if (controller != null) {
            SdkLogger.log(FetchPricePointsEvent)
            val handler = CompositeAdapter(PaymentLinksInvoker(PricePointsCall()).execute(Unit))
            // Load logs the outgoing HTTP request, while success and failure go to the controller.
            handler.onLoad = RequestEventLambda
            handler.onSuccess = controller::onPricePointsSuccess
            handler.onFail = controller::onPricePointsFail
            // Collection is tied to the controller's scope.
            handler.collectIn(controller.scope)
        }
    }
}
