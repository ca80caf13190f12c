package com.solvivo.paymentlinks.models

import app.paymentlinks.dto.OrderResponseDTO
import app.paymentlinks.mapper.toProducts
import kotlinx.serialization.Serializable

/**
 * Represents the result of an order.
 *
 * @property date The date of the payment, represented as a Long.
 * @property sessionToken The unique identifier for the current session.
 * @property offerName The name of the offer associated with the order.
 * @property offerSku The SKU of the offer.
 * @property items The list of products included in the order.
 * @property price The price of the offer.
 * @property currency The currency in which the payment was made.
 * @property customerId The ID of the customer who made the purchase.
 * @property customerCountry The country of the customer.
 * @property paymentMethodName The name of the payment method used.
 * @property orderId The ID of the order.
 * @property purchaseId The ID of the purchase.
 */
@Serializable
data class OrderResponseModel(
    val date: Long,
    val sessionToken: String,
    val offerName: String,
    val offerSku: String,
    val items: List<Product>,
    val price: Int,
    val currency: String,
    val customerId: String,
    val customerCountry: String,
    val paymentMethodName: String,
    val orderId: String,
    val purchaseId: String
) {
    /**
     * Constructs an [OrderResponseModel] from a [OrderResponseDTO] and a purchase ID.
     *
     * @param orderResponseDTO The DTO containing the order details.
     * @param purchaseId The ID of the purchase.
     */
    constructor(orderResponseDTO: OrderResponseDTO, purchaseId: String?) : this(
        orderResponseDTO.date?.toLong() ?: 0L,
        orderResponseDTO.sessionId ?: "",
        orderResponseDTO.bundleName ?: "",
        orderResponseDTO.bundleSKU ?: "",
        orderResponseDTO.products.toProducts(),
        orderResponseDTO.totalSum?.toInt() ?: 0,
        orderResponseDTO.totalSumCurrency ?: "",
        orderResponseDTO.userId ?: "",
        orderResponseDTO.userCountry ?: "",
        orderResponseDTO.paymentMethodName ?: "",
        orderResponseDTO.orderId ?: "",
        purchaseId ?: ""
    )

    /**
     * Like the two-argument constructor, but uses [sessionToken] when the DTO carries no
     * non-blank session ID.
     */
    constructor(orderResponseDTO: OrderResponseDTO, purchaseId: String?, sessionToken: String) : this(
        date = orderResponseDTO.date?.toLong() ?: 0L,
        sessionToken = orderResponseDTO.sessionId.takeIf { !it.isNullOrBlank() } ?: sessionToken,
        offerName = orderResponseDTO.bundleName ?: "",
        offerSku = orderResponseDTO.bundleSKU ?: "",
        items = orderResponseDTO.products.toProducts(),
        price = orderResponseDTO.totalSum?.toInt() ?: 0,
        currency = orderResponseDTO.totalSumCurrency ?: "",
        customerId = orderResponseDTO.userId ?: "",
        customerCountry = orderResponseDTO.userCountry ?: "",
        paymentMethodName = orderResponseDTO.paymentMethodName ?: "",
        orderId = orderResponseDTO.orderId ?: "",
        purchaseId = purchaseId ?: ""
    )
}
