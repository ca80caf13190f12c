package validation

import app.receiver.SdkReceiverBase
import android.os.Bundle

/**
 * Readies a request's metadata before its steps are queued.
 */
object BundleValidator {
    /** Adds the SDK version that the service reads from every request. */
    fun validate(metadata: Bundle) = SdkReceiverBase.putSdkVersion(metadata)
}
