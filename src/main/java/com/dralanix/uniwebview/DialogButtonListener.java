/*
 * Routes dialog button clicks to DialogActions.onButtonClick when kind is 0, passing the dialog
 * and the clicked button index through unchanged.
 */
package com.dralanix.uniwebview;

import android.content.DialogInterface;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction; only 0 has a handler.
     */
    public final int kind;

    public DialogButtonListener(int kind) {
        this.kind = kind;
    }

    @Override 
    public final void onClick(DialogInterface dialogInterface, int which) {
        // An unknown kind does nothing, so it never throws here.
        switch (this.kind) {
            case 0:
                DialogActions.onButtonClick(dialogInterface, which);
                return;
        }
    }
}
