/*
 * Builds a JsonResponseCallback for the current Unity activity with a fresh MessageSender; the
 * object is not kept, so its constructor does the work.
 */
package com.dralanix.uniwebview

import android.app.Activity
import com.unity3d.player.UnityPlayer

class SessionCreator(
    val name: String,
    val url: String,
    val title: String): (() -> Unit) {
    override operator fun invoke() {
        val activity: Activity = UnityPlayer.currentActivity
        val messageSender = MessageSender()
        JsonResponseCallback(activity, name, url, title, messageSender)
    }
}
