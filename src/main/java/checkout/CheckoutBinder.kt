package checkout

import android.os.Binder
import com.solvivo.paymentlinks.CheckoutService

/** What CheckoutActivity gets when it binds CheckoutService: the service itself. */
internal class CheckoutBinder(val service: CheckoutService) : Binder()
