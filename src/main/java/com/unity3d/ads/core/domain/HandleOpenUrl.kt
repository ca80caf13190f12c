package com.unity3d.ads.core.domain

import android.content.Intent
import com.unity3d.ads.core.data.model.AdObject

/**
 * By default the URL opens as an ACTION_VIEW intent, with no extras and no activity result.
 */
interface HandleOpenUrl {
    /**
     * Handles an open URL event from the ad unit.
     * Returns true if the URL was opened successfully, false otherwise.
     */
    suspend operator fun invoke(
        adObject: AdObject,
        url: String,
        packageName: String?,
        action: String? = Intent.ACTION_VIEW,
        extras: Map<String, Any?>? = null,
        useActivityForResult: Boolean = false,
    ): Boolean
}
