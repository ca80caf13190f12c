/*
 * Data class wrapping one ResultCallback, with equality based on it.
 */
package ignite.session

import ignite.service.ResultCallback

data class ReAuthenticateParams(
    val callback: ResultCallback
)
