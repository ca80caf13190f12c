/*
 * Progress dialog that ignores the back key while shown.
 */
package com.dralanix.uniwebview;

import android.app.Activity;
import android.app.ProgressDialog;

// 返回键不会关闭的进度对话框。
public final class NonCancelableProgressDialog extends ProgressDialog {
    public NonCancelableProgressDialog(Activity activity) {
        super(activity);
    }

    /**
     * The empty body skips the default back handling, so the back key never closes the dialog and
     * code must dismiss it.
     */
    @Override
    public void onBackPressed() {
        // Do not do anything
    }
}
