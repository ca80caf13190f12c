package com.dralanix.uniwebview

import android.content.DialogInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.widget.EditText

/** The buttons of the JavaScript dialogs and of the permission dialog. */
object JsDialogButtons {
    /** The alert's OK. */
    @JvmStatic
    fun alertOk(result: JsResult, dialog: DialogInterface, which: Int) = result.confirm()

    /** The confirm's OK. */
    @JvmStatic
    fun confirmOk(result: JsResult, dialog: DialogInterface, which: Int) = result.confirm()

    /** Cancel in the confirm and the prompt. */
    @JvmStatic
    fun cancel(result: JsResult, dialog: DialogInterface, which: Int) = result.cancel()

    /** The prompt's OK: the page gets the text typed. */
    @JvmStatic
    fun promptOk(input: EditText, result: JsPromptResult, dialog: DialogInterface, which: Int) =
        result.confirm(input.text.toString())

    /** Allow in the permission dialog. */
    @JvmStatic
    fun allowPermission(request: PermissionRequest, resources: Array<String>, dialog: DialogInterface, which: Int) =
        request.grant(resources)
}
