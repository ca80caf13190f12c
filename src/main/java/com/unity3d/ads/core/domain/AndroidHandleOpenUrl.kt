/*
 * Opens a URL for an ad through an intent built by intentCreation. Banner ads start the activity
 * directly from context. Other ad types post an OpenUrl message on the shared displayMessages
 * flow, then suspend until the matching OpenUrlResult arrives and return its success flag.
 */
package com.unity3d.ads.core.domain

import android.content.Context
import com.unity3d.ads.adplayer.AndroidFullscreenWebViewAdPlayer
import com.unity3d.ads.adplayer.DisplayMessage
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.extensions.toUUID
import gatewayprotocol.v1.DiagnosticEventRequestOuterClass.DiagnosticAdType
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch

class AndroidHandleOpenUrl(
    private val context: Context,
    private val intentCreation: IntentCreation,
) : HandleOpenUrl {
    override suspend fun invoke(
        adObject: AdObject,
        url: String,
        packageName: String?,
        action: String?,
        extras: Map<String, Any?>?,
        useActivityForResult: Boolean
    ): Boolean {
        val intent = intentCreation(url, packageName, action, extras)

        return if (adObject.adType == DiagnosticAdType.DIAGNOSTIC_AD_TYPE_BANNER) {
            // Starting an activity from a non-Activity Context throws without this flag; the
            // assignment replaces any flags the intent already had.
            intent.flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK

            runCatching {
                context.startActivity(intent)
            }.isSuccess
        } else {
            // Emit request to display event and await a response
            (AndroidFullscreenWebViewAdPlayer.displayMessages.onSubscription {
                // The message is emitted only after subscription and in a separate coroutine, so
                // the reply cannot arrive before first() is listening, and emit cannot stall the
                // collector.
                CoroutineScope(coroutineContext).launch {
                    AndroidFullscreenWebViewAdPlayer.displayMessages.emit(
                        DisplayMessage.OpenUrl(
                            adObject.opportunityId.toUUID().toString(),
                            intent,
                            useActivityForResult
                        )
                    )
                }
            }.filter {
                // Results are matched by opportunity id, so replies for other ads on the shared
                // flow are ignored.
                it is DisplayMessage.OpenUrlResult && it.opportunityId == adObject.opportunityId.toUUID().toString()
            }.first() as DisplayMessage.OpenUrlResult).success
        }
    }
}
