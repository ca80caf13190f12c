package app.checkout

/** A call that needs the SDK initialized (CheckoutController.instance, a boot config) came before it. */
class InitException(message: String, cause: Throwable) : IllegalStateException(message, cause)
