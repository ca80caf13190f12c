package com.dralanix.uniwebview;

import android.content.DialogInterface;
import android.webkit.JsResult;

// 按 kind 处理 JsResult 对话框按钮的点击。
public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final JsResult result;

    /**
     * Argument order is result, then kind.
     */
    public JsResultClickListener(JsResult result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                JsDialogButtons.alertOk(result, dialog, which);
                break;
            case 1:
                JsDialogButtons.confirmOk(result, dialog, which);
                break;
            // Every kind other than 0 and 1 goes to cancel. All three cases receive the same result,
            // dialog and which.
            default:
                JsDialogButtons.cancel(result, dialog, which);
                break;
        }
    }
}
