/*
 * Pairs an SdkError type with an optional message and cause, and reports that type's code.
 */
package com.solvivo.paymentlinks.models

import app.checkout.events.SdkError

data class InternalSdkError(
  val type: SdkError,
  val message: String? = "",
  val cause: Throwable? = null
) {
  fun getCode() = type.code
}
