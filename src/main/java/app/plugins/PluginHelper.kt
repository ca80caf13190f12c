/*
 * Carries a checkout plugin's outcomes into the shared CheckoutController instance. A failure to
 * open becomes a checkout error that returns to the previous screen. Detach asks PaymentLinksApi
 * for the order's status in the controller's scope, and the order's state then leads to success,
 * to a payment failure, or to cancelling the session through CancelSessionHandler. Nothing happens
 * when there is no controller instance, and detach also needs a config and a purchase id.
 */
package app.plugins

import app.analytics.SdkEvent
import app.analytics.serialization.ConfirmOrderRequestDTO
import app.checkout.CancelSessionHandler
import app.checkout.CheckoutController
import app.checkout.ResponseEventLambda
import app.checkout.events.EventPaymentStatus
import app.checkout.events.LogOrderValidationChargeFail
import app.checkout.events.LogOrderValidationChargeSucceed
import app.checkout.events.LogOrderValidationResponse
import app.checkout.events.LogOrderValidationResponseFail
import app.checkout.events.LogOrderValidationStart
import app.checkout.events.PaymentStatus
import app.checkout.events.SdkError
import app.core.ResultCollector
import app.logging.AcLogger
import app.logging.LogEvent
import app.paymentlinks.dto.BootResponseDTO
import app.paymentlinks.dto.OrderResponseDTO
import app.paymentlinks.net.PaymentLinksApi
import com.solvivo.paymentlinks.config.ConfigManager
import com.solvivo.paymentlinks.models.InternalSdkError
import com.solvivo.paymentlinks.models.OrderResponseModel

/**
 * What a plugin hands back to the checkout: a failure to open, and the end of a checkout
 * (detach), after which the order's status decides the purchase callback.
 */
class PluginHelper {

    /**
     * Does nothing when no controller instance exists. No order model exists at this point, so
     * null goes in its place, and the error always returns to the previous screen.
     */
    fun reportFailure(logEvent: LogEvent, sdkEvent: SdkEvent, error: SdkError) {
        CheckoutController.instance?.handleCheckoutError(logEvent, sdkEvent, error, null, returnToPrevious = true)
    }

    /**
     * The checkout screen closed (deep link back or user): polls the order status; "paid" ends
     * in onPurchaseSuccess, "failed" in onPurchaseFailed, anything else cancels the session.
     */
    fun detach(plugin: ISolviVoPlugin, config: BootResponseDTO?) {
        // The observer is cleared before any early return, so the next launch's obtainObserver
        // builds a fresh observer even when no order check follows.
        plugin.observer = null
        val controller = CheckoutController.instance ?: return
        val purchaseId = controller.getCurrentPurchaseId()
        // With no config, or a null or empty purchase id, there is no order to check, so no
        // purchase callback fires at all.
        if (config == null || purchaseId.isNullOrEmpty()) return
        val token = controller.sessionToken
        val validation = config.settings.network.orderValidation
        // Only logs the validation settings. The status request below is not given them here.
        AcLogger.log(LogOrderValidationStart(ConfigManager.configModel, validation.rate, validation.timeout, validation.retry))
        val order = ConfirmOrderRequestDTO(purchaseId, ConfigManager.sessionInfo.customerId)
        // The status request runs when collectIn launches it in controller.scope; onSuccess or
        // onFail then picks the path.
        ResultCollector(PaymentLinksApi.getOrderStatus(order, token)).apply {
            onLoad = ResponseEventLambda
            onSuccess = { data: OrderResponseDTO -> onOrder(controller, data, purchaseId, token) }
            // A failed status request ends like an unknown state. An order model with every field
            // null except the session id (the token) is built with the purchase id, and the
            // session is cancelled.
            onFail = { error ->
                AcLogger.log(LogOrderValidationResponseFail(error.type.formatMessage()), sdkError = error.type)
                cancel(controller, OrderResponseModel(OrderResponseDTO(date = null, sessionId = token, bundleName = null,
                    bundleId = null, bundleSKU = null, products = null, totalSum = null, totalSumCurrency = null,
                    paymentMethodName = null, orderId = null), purchaseId, token))
            }
        }.collectIn(controller.scope)
    }

    /**
     * The match on state is exact. For example, "paid" gives success, "failed" gives
     * PAYMENT_FAILED with the model, and "pending", "Paid" or a null state all cancel the session.
     */
    private fun onOrder(controller: CheckoutController, dto: OrderResponseDTO, purchaseId: String, token: String) {
        AcLogger.log(LogOrderValidationResponse(dto))
        val model = OrderResponseModel(dto, purchaseId, token)
        when (dto.state) {
            "paid" -> {
                // A null orderId is logged as an empty string.
                AcLogger.log(LogOrderValidationChargeSucceed(purchaseId, dto.orderId.orEmpty(), token))
                controller.handleCheckoutSuccess(model)
            }
            "failed" -> controller.handleCheckoutError(
                LogOrderValidationChargeFail(purchaseId, dto.orderId.orEmpty(), token),
                EventPaymentStatus(purchaseId, PaymentStatus.FAILED),
                SdkError.PAYMENT_FAILED,
                model,
                returnToPrevious = true
            )
            else -> cancel(controller, model)
        }
    }

    /**
     * Both outcomes of the cancel request reach CancelSessionHandler with the same model, 0 on
     * success and 1 on failure. Only the failure path invokes it with the error.
     */
    private fun cancel(controller: CheckoutController, model: OrderResponseModel) {
        ResultCollector(PaymentLinksApi.cancelSession(controller.sessionToken)).apply {
            onSuccess = CancelSessionHandler(controller, model, 0)
            onFail = { error: InternalSdkError -> CancelSessionHandler(controller, model, 1)(error) }
        }.collectIn(controller.scope)
    }
}
