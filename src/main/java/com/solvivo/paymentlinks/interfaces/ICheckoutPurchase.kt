/*
 * A callback contract for SDK events. Initialization, price-point lookup and purchase each have a
 * success and a failure method, and a failed purchase may carry the order.
 */
package com.solvivo.paymentlinks.interfaces

import app.checkout.events.SdkError
import app.paymentlinks.dto.PricePointsDTO
import com.solvivo.paymentlinks.models.OrderResponseModel

interface ICheckoutPurchase {
    fun onInitialized()
    fun onInitializeFailed(error: SdkError)
    fun onPricePointsSuccess(pricePoints: PricePointsDTO)
    fun onPricePointsFail(error: SdkError)
    fun onPurchaseSuccess(order: OrderResponseModel)
    fun onPurchaseFailed(error: SdkError, order: OrderResponseModel?)
}
