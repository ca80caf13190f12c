package com.talsano.surveys.display.comments

import android.view.View
import com.talsano.surveys.utils.extensions.requestOnScreen
import kotlinx.coroutines.delay

/**
 * The comment typed for each answer, keyed by the answer's id. A null key (no answer chosen)
 * holds no comment.
 */
internal class AnswerComments<K> {
    private val comments = mutableMapOf<K, String>()

    fun restore(saved: Map<K, String>) {
        comments.clear()
        comments.putAll(saved)
    }

    fun snapshot(): Map<K, String> = comments.toMap()

    fun textFor(key: K?): String = key?.let { comments[it] }.orEmpty()

    /**
     * Stores the text; true when it differs from what was stored.
     */
    fun update(key: K?, text: String): Boolean {
        if (key == null || comments[key].orEmpty() == text) return false
        comments[key] = text
        return true
    }
}

private const val SCROLL_DELAY_MS = 300L

/**
 * Waits for the comment field to be laid out, then scrolls it into view if the view is still
 * bound to data and a comment still applies.
 */
internal suspend fun View.scrollToAfterDelay(bindingDataProvider: () -> Any?, isAvailable: () -> Boolean) {
    delay(SCROLL_DELAY_MS)
    if (bindingDataProvider() != null && isAvailable() && isAttachedToWindow) {
        requestOnScreen()
    }
}
