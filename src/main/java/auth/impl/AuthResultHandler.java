/*
 * Bridges a finished auth task to a TaskCompletionSource. On success it completes the source with
 * the AuthResult, and on failure with the exception. Either way it then calls
 * CtsConnection.release with the stored context.
 */
package auth.impl;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.AuthResult;

import java.util.Objects;

/** Handler of AuthResult. */
public final class AuthResultHandler implements OnSuccessListener, OnFailureListener {

    public final TaskCompletionSource taskSource;
    public final Context context;

    public AuthResultHandler(CtsConnection ctsConnection, TaskCompletionSource taskSource,
            Context context, int i) {
        switch (i) {
            case 1:
                this.taskSource = taskSource;
                this.context = context;
                // Both switch branches assign the same fields, so i does not change the outcome;
                // ctsConnection is only null-checked and is not kept.
                Objects.requireNonNull(ctsConnection);
                return;
            default:
                this.taskSource = taskSource;
                this.context = context;
                Objects.requireNonNull(ctsConnection);
                return;
        }
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        // A value that is not an AuthResult throws ClassCastException here, so the source is not
        // completed and release is not reached.
        AuthResult authResult = (AuthResult) obj;
        this.taskSource.setResult(authResult);
        CtsConnection.release(this.context);
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        // setException throws if the source was already completed, and release is then skipped.
        this.taskSource.setException(exc);
        CtsConnection.release(this.context);
    }
}
