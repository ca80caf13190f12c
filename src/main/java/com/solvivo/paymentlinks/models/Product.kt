package com.solvivo.paymentlinks.models

import app.paymentlinks.dto.ProductDTO
import kotlinx.serialization.Serializable

/**
 * Represents a product in the order.
 *
 * @property name The name of the product.
 * @property sku The SKU (Stock Keeping Unit) of the product.
 * @property quantity The quantity of the product.
 */
@Serializable
data class Product(
    val name: String,
    val sku: String,
    val quantity: String
) {
    /**
     * Constructs a Product object from a ProductDTO object.
     *
     * @param productDTO The ProductDTO object containing the product information.
     */
    constructor(productDTO: ProductDTO) : this(productDTO.name, productDTO.sku, productDTO.amount)
}
