/*
 * Wraps a raw ID token in a GetTokenResult with its claims map, which JsonParser decodes from the
 * token's payload.
 */
package auth.impl;

import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.internal.firebase_auth_api.zzaaw;
import com.google.firebase.auth.GetTokenResult;

import java.util.HashMap;
import java.util.Map;

/** Handles creation of token result. */
public abstract class GetTokenResultFactory {
    public static final Logger logger = new Logger("GetTokenResultFactory");

    /** Creates {@link GetTokenResult} from the given token. */
    public static GetTokenResult fromToken(String token) {
        Map parseIdToken;
        try {
            parseIdToken = JsonParser.parseIdToken(token);
        } catch (zzaaw e) {
            logger.e("Error parsing token claims", e, new Object[0]);
            // After a payload failure the result still carries the original token, but with no
            // claims.
            parseIdToken = new HashMap();
        }
        return new GetTokenResult(token, parseIdToken);
    }
}
