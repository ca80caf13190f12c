package app.paymentlinks.mapper

import app.paymentlinks.dto.ProductDTO
import com.solvivo.paymentlinks.models.Product

/** The order's products, null entries and a null list dropped. */
fun List<ProductDTO?>?.toProducts(): List<Product> = this?.filterNotNull()?.map(::Product) ?: emptyList()
