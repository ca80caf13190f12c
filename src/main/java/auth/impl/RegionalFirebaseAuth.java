package auth.impl;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzaaw;
import com.google.android.gms.internal.firebase_auth_api.zzaew;
import com.google.android.gms.internal.firebase_auth_api.zzaia;
import com.google.android.gms.internal.firebase_auth_api.zzbh;
import com.google.android.gms.internal.firebase_auth_api.zzbi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.common.util.concurrent.L_2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FederatedAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.internal.zzce;
import com.google.firebase.auth.zzat;
import com.google.firebase.inject.Provider;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/** FirebaseAuth bound to a regional tenant; most operations are not supported. */
public final class RegionalFirebaseAuth extends FirebaseAuth {

    /**
     * Fixed at construction. getTenantId returns its b(). Its b() and a(), in that order, also
     * form the key for the persisted token data.
     */
    public final zzat tenantConfig;
    /**
     * Null means signed out, and zzi depends only on this field. In this class, zzh restores it
     * from storage and zzg clears it.
     */
    public zzaia tokenData;

    public RegionalFirebaseAuth(FirebaseApp firebaseApp,
            Provider provider,
            Provider provider2,
            Executor executor,
            Executor executor2,
            Executor executor3,
            ScheduledExecutorService scheduledExecutorService,
            Executor executor4,
            zzat tenantConfig) {
        super(firebaseApp, provider, provider2, executor, executor2, executor3,
                scheduledExecutorService, executor4);
        // Rejecting null here means getTenantId and the key derivation in zzg can dereference it
        // without a check.
        this.tenantConfig = Preconditions.checkNotNull(
                tenantConfig, "tenantConfig cannot be null");
    }

    /** A regionalized auth does not support signing in anonymously. */
    @Override
    public Task<com.google.firebase.auth.AuthResult> signInAnonymously() {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support starting a third-party auth flow. */
    @Override
    public Task<com.google.firebase.auth.AuthResult> startActivityForSignInWithProvider(
            Activity activity, FederatedAuthProvider federatedAuthProvider) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support creating a user with email/password. */
    @Override
    public Task<com.google.firebase.auth.AuthResult> createUserWithEmailAndPassword(String email,
            String password) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support completing a sign-in flow with a cred. */
    @Override
    public Task<com.google.firebase.auth.AuthResult> signInWithCredential(
            AuthCredential authCredential) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support signing in with custom token. */
    @Override
    public Task<com.google.firebase.auth.AuthResult> signInWithCustomToken(String customToken) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support signing in with email/password. */
    @Override
    public Task<com.google.firebase.auth.AuthResult> signInWithEmailAndPassword(
            String email, String password) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support sending a sign in link to email. */
    @Override
    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings actionCodeSettings) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support sign in w/ emailLink. */
    @Override
    public Task<com.google.firebase.auth.AuthResult> signInWithEmailLink(String email,
            String emailLink) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support sending a reset password email. */
    @Override
    public Task<Void> sendPasswordResetEmail(String email) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support sending a reset password email. */
    @Override
    public Task<Void> sendPasswordResetEmail(String email, ActionCodeSettings actionCodeSettings) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }
    
    /** A regionalized auth does not support verifying an emailLink. */
    @Override
    public boolean isSignInWithEmailLink(String emailLink) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support completing a password reset. */
    @Override
    public Task<Void> confirmPasswordReset(String code, String newPassword) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support verifying a password reset. */
    @Override
    public Task<String> verifyPasswordResetCode(String code) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support verifying an action code. */
    @Override
    public Task checkActionCode(String code) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support applying an action code. */
    @Override
    public Task<Void> applyActionCode(String code) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support setting the firebaseUserAgent. */
    @Override
    public Task<Void> setFirebaseUIVersion(String version) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not support getting the uid. */
    @Override
    public String getUid() {
        // Throws instead of returning null, so callers cannot read a signed-out state from getUid.
        // Use zzi or the token listeners.
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** The regionalized auth instance must be configured via the constructor. */
    @Override
    public void setTenantId(String tenantId) {
        // The tenant id can only come from the final tenantConfig, so it never changes after
        // construction.
        throw new UnsupportedOperationException(
                "Setting tenantId dynamically is not supported when using regionalized "
                        + "FirebaseAuth. Instead, set tenantId directly in the constructor via "
                        + "TenantConfig.");
    }

    /** Returns the tenant id of the tenant config. */
    @Override
    public String getTenantId() {
        return tenantConfig.b();
    }

    /** Adds an internal id token listener and reports the new listener count. */
    @Override
    public void addIdTokenListener(com.google.firebase.auth.internal.IdTokenListener listener) {
        // zzc().a receives the new size after every add, so it always sees the current listener
        // count.
        Preconditions.checkNotNull(listener);
        this.zzc_2.add(listener);
        this.zzc().a(this.zzc_2.size());
    }

    /** Removes an internal id token listener and reports the new listener count. */
    @Override
    public void removeIdTokenListener(com.google.firebase.auth.internal.IdTokenListener listener) {
        // Removing a listener that was never added still reports the unchanged count.
        Preconditions.checkNotNull(listener);
        this.zzc_2.remove(listener);
        this.zzc().a(this.zzc_2.size());
    }

    /** A regionalized auth does not initialize recaptcha config. */
    @Override
    public Task initializeRecaptchaConfig() {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not get the current user. */
    @Override
    public com.google.firebase.auth.FirebaseUser getCurrentUser() {
        // Auth state must be read through zzi or the listeners, never through a FirebaseUser.
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not update the current user. */
    @Override
    public Task<Void> updateCurrentUser(com.google.firebase.auth.FirebaseUser firebaseUser) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** A regionalized auth does not get the pending auth result. */
    @Override
    public Task<com.google.firebase.auth.AuthResult> getPendingAuthResult() {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** Clears the token data and cancels the scheduled refresh. */
    @Override
    public void signOut() {
        // zzg removes the persisted token and notifies listeners first. The pending refresh
        // runnable is removed afterwards, so no refresh fires after sign-out.
        this.zzg();
        RefreshScheduler refreshScheduler = this.zzc().b;
        refreshScheduler.handler.removeCallbacks(refreshScheduler.refreshRunnable);
    }

    /** A regionalized auth does not support revoking an oauth access token. */
    @Override
    public Task<Void> revokeAccessToken(String token) {
        throw new UnsupportedOperationException(
                "Regionalized functionality not yet supported for this method.");
    }

    /** Only returns a token if it has been initialized with one. Overrides to not call backend. */
    @Override
    public Task<com.google.firebase.auth.GetTokenResult> getAccessToken(boolean forceRefresh) {
        // Never calls the backend. With no token the result is status 17495. A forced refresh, or
        // a token whose zzh() is false, gives 17021.
        if (tokenData == null) {
            return Tasks.forException(
                    zzaew.zza(new Status(17495)));
        }
        // A cached token is only returned when forceRefresh is false.
        if (!forceRefresh && tokenData.zzh()) {
            return Tasks.forResult(
                    GetTokenResultFactory.fromToken(tokenData.zzc()));
        }
        return Tasks.forException(
                zzaew.zza(new Status(17021)));
    }

    /** The presence of the init'd tokenData determines the auth state. */
    @Override
    public boolean zzi() {
        // Signed-in state depends only on tokenData and never on a FirebaseUser argument.
        return tokenData != null;
    }

    /** Overrides the parent class to notify state changed to this class's id token listeners. */
    @Override
    public void zzc(com.google.firebase.auth.FirebaseUser firebaseUser) {
        // The argument is ignored. The event carries the current token string, or null after
        // sign-out.
        String tokenValue = null;
        if (tokenData != null) {
            Log.d("RegionalFirebaseAuth", "Notifying id token listeners about user authentication.");
            tokenValue = tokenData.zzc();
        } else {
            Log.d("RegionalFirebaseAuth", "Notifying id token listeners about a sign-out event.");
        }
        tokens.IdTokenEvent idTokenEvent =
                new tokens.IdTokenEvent(tokenValue);
        L_2 notifier = new L_2();
        notifier.d = idTokenEvent;
        notifier.c = this;
        // Listeners run on the zzf executor, not inside this call, so they may observe later state
        // changes.
        this.zzf.execute(notifier);
    }

    /** Overrides the parent class to notify state changed to this class's auth state listeners. */
    @Override
    public void zzb(com.google.firebase.auth.FirebaseUser firebaseUser) {
        if (tokenData != null) {
            Log.d("RegionalFirebaseAuth", "Notifying auth state listeners about user authentication.");
        } else {
            Log.d("RegionalFirebaseAuth", "Notifying auth state listeners about a sign-out event.");
        }
        callbacks.AuthStateNotifier notifier = new callbacks.AuthStateNotifier();
        notifier.target = this;
        this.zzf.execute(notifier);
    }

    /**
     * Internal listeners run first and get the IdTokenEvent. Public listeners get only this
     * instance and must read the token themselves.
     */
    public static void notifyIdTokenListeners(RegionalFirebaseAuth auth,
            tokens.IdTokenEvent idTokenEvent) {
        for (com.google.firebase.auth.internal.IdTokenListener idTokenListener :
                auth.zzc_2) {
            idTokenListener.a(idTokenEvent);
        }
        for (FirebaseAuth.IdTokenListener idTokenListener :
                auth.zza_3) {
            idTokenListener.onIdTokenChanged(auth);
        }
    }

    /**
     * Every registered listener receives this instance, whether the change was a sign-in or a
     * sign-out.
     */
    public static void notifyAuthStateListeners(RegionalFirebaseAuth auth) {
        for (FirebaseAuth.AuthStateListener authStateListener : auth.zzb) {
            authStateListener.onAuthStateChanged(auth);
        }
    }

    /** Clears any existing token data. */
    @Override
    public void zzg() {
        // zze must be set even when there is no token to remove.
        Preconditions.checkNotNull(this.zze);
        if (tokenData != null) {
            zzce cache = this.zze;
            zzat config = this.tenantConfig;
            config.getClass();
            // The key concatenates b() then a(). zzh builds its key the same way from the
            // app-level config, so a stored entry is only found when that config matches
            // tenantConfig.
            zzbi builder = zzbh.zza().zza();
            builder.zza(config.b(), StandardCharsets.UTF_8);
            builder.zza(config.a(), StandardCharsets.UTF_8);
            String regionalTokenKey = builder.zza().toString();
            cache.getClass();
            String valueOf = String.valueOf(regionalTokenKey);
            // The entry name is the fixed prefix plus the key; for example, key "k" removes the
            // prefix followed by "k". Both branches give just the prefix when the key is empty.
            // apply() writes asynchronously.
            cache.c.edit().remove(valueOf.length() != 0 ?
                    "com.google.firebase.auth.GET_TOKEN_RESPONSE_REGIONALIZED_AUTH.".concat(valueOf)
                    : new String(
                            "com.google.firebase.auth.GET_TOKEN_RESPONSE_REGIONALIZED_AUTH.")).apply();
            // Cleared before the notifications below, so listeners see the signed-out state.
            tokenData = null;
        }
        // Notifications run even when no token was held, so every call reports a sign-out.
        zzc((com.google.firebase.auth.FirebaseUser) null);
        zzb((com.google.firebase.auth.FirebaseUser) null);
    }

    /** Restores existing token data if it exists. */
    @Override
    public void zzh() {
        // Without zze nothing is restored, and tokenData keeps whatever it held.
        if (this.zze != null) {
            // checkNotNull throws if the app has no tenant config, so restoring requires one.
            zzat appTenantConfig = Preconditions.checkNotNull(com.google.firebase.auth.k_2.b(getApp()).j);
            appTenantConfig.getClass();
            zzbi builder = zzbh.zza().zza();
            builder.zza(appTenantConfig.b(), StandardCharsets.UTF_8);
            builder.zza(appTenantConfig.a(), StandardCharsets.UTF_8);
            String regionalTokenKey = builder.zza().toString();
            zzce cache = this.zze;
            cache.getClass();
            String tokenData = cache.c(
                    "com.google.firebase.auth.GET_TOKEN_RESPONSE_REGIONALIZED_AUTH." + regionalTokenKey);
            zzaia tokenDataForRegionalizedAuth = null;
            if (tokenData != null) {
                try {
                    // A corrupt stored value is logged and skipped. tokenData is left unchanged,
                    // not cleared.
                    tokenDataForRegionalizedAuth = zzaia.zzb(tokenData);
                } catch (zzaaw e) {
                    cache.d.i(
                            "Failed to restore token data from persistent storage.",
                            new Object[0]);
                }
            }
            // A missing or unreadable entry never overwrites a token that is already set.
            // Restoring sends no listener notifications.
            if (tokenDataForRegionalizedAuth != null) {
                this.tokenData = tokenDataForRegionalizedAuth;
            }
        }
    }
}
