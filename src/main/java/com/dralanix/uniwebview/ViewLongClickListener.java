/*
 * Forwards long clicks to WebViewController.handleLongClick, whose result tells Android whether
 * the click was consumed.
 */
package com.dralanix.uniwebview;

import android.view.View;

public final class ViewLongClickListener implements View.OnLongClickListener {
    @Override 
    public final boolean onLongClick(View view) {
        return WebViewController.handleLongClick(view);
    }
}
