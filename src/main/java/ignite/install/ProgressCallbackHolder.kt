package ignite.install

import com.google.firebase.crashlytics.internal.common.IgniteLogger
import ignite.service.ApplicationContext

/**
 * An install endpoint's bound service and logger.
 */
open class ProgressCallbackHolder(val applicationContext: ApplicationContext?, val logger: IgniteLogger?)
