package com.solvivo.paymentlinks.models

import errors.SdkError

/**
 * message defaults to an empty string but may still be null.
 */
internal data class InternalSdkError(
  val type: SdkError,
  val message: String? = "",
  val cause: Throwable? = null
) {
  fun getCode() = type.code
}
