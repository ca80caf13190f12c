/*
 * Blocks touch input to a RecyclerView: every event is intercepted and then dropped by the empty
 * handler, so child items never receive it.
 */
package com.talsano.surveys.helpers

import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

class RecyclerViewTouchBlocker : RecyclerView.OnItemTouchListener {

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        return true
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
