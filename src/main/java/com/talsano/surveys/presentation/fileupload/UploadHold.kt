package com.talsano.surveys.presentation.fileupload

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Whether the file upload is holding until a deadline.
 */
internal sealed interface UploadHold : Parcelable {

    /** The hold has been released. */
    @Parcelize
    data object Released : UploadHold

    /** Holding until [waitUntilMs]. */
    @Parcelize
    data class Holding(val waitUntilMs: Long) : UploadHold

    /** Nothing is holding. */
    @Parcelize
    data object Idle : UploadHold

    /** True only for a hold whose deadline is at or before [now]. */
    fun hasWaitElapsed(now: Long): Boolean {
        // Released and Idle never report elapsed; a deadline equal to now counts as elapsed, e.g.
        // waitUntilMs 1000 at now 1000.
        return this is Holding && waitUntilMs <= now
    }
}
