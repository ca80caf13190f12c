/*
 * Decodes the claims segment of an ID token into plain Java collections. parseIdToken takes the
 * second '.'-delimited part, base64url-decodes it as UTF-8 and hands the text to parseJsonMap.
 * parseObject and parseArray then call each other recursively: JSONObject becomes JsonObjectMap,
 * JSONArray becomes ArrayList, and every other value is stored unchanged. Parse errors surface as
 * zzaaw for callers such as GetTokenResultFactory to catch.
 */
package auth.impl;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.common.util.Base64Utils;
import com.google.android.gms.internal.firebase_auth_api.zzaaw;
import com.google.android.gms.internal.firebase_auth_api.zzt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {
    public static final Logger logger = new Logger("JSONParser");

    /**
     * Keeps element order, with index i of the input at index i of the result.
     */
    public static ArrayList parseArray(JSONArray jSONArray) throws JSONException {
        Object parseArray;
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            Object obj = jSONArray.get(i);
            if (obj instanceof JSONArray) {
                parseArray = parseArray((JSONArray) obj);
            } else {
                // Strings, numbers, booleans and JSONObject.NULL are added as they are.
                parseArray = obj instanceof JSONObject ? parseObject((JSONObject) obj) : obj;
            }
            arrayList.add(parseArray);
        }
        return arrayList;
    }

    public static Map parseIdToken(String str) {
        Map parseObject;
        Preconditions.checkNotEmpty(str);
        List parts = zzt.zza('.').zza((CharSequence) str);
        // With fewer than two parts there is no payload to read; the whole token is logged and an
        // empty map is returned.
        if (parts.size() < 2) {
            logger.e(text.Interpolation.concat("Invalid idToken ", str));
            return new HashMap();
        }
        // For a token "h.p.s" the parts are h, p and s, and index 1 selects p.
        String str2 = (String) parts.get(1);
        byte[] decodeUrlSafeNoPadding = Base64Utils.decodeUrlSafeNoPadding(str2);
        parseObject = parseJsonMap(new String(decodeUrlSafeNoPadding, StandardCharsets.UTF_8));
        // parseJsonMap returns null for an empty decoded string, and this turns that into an empty
        // map, so the method never returns null.
        if (parseObject == null) {
            return new HashMap();
        }
        return parseObject;
    }

    public static collection.JsonObjectMap parseObject(JSONObject jSONObject) throws JSONException {
        Object parseObject;
        collection.JsonObjectMap jsonObjectMap = new collection.JsonObjectMap(0);
        Iterator<String> keys = jSONObject.keys();
        // Entries are added in the order that JSONObject.keys() yields them.
        while (keys.hasNext()) {
            String next = keys.next();
            Object obj = jSONObject.get(next);
            if (obj instanceof JSONArray) {
                parseObject = parseArray((JSONArray) obj);
            } else {
                parseObject = obj instanceof JSONObject ? parseObject((JSONObject) obj) : obj;
            }
            jsonObjectMap.put(next, parseObject);
        }
        return jsonObjectMap;
    }

    public static collection.JsonObjectMap parseJsonMap(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jSONObject = new JSONObject(str);
                if (jSONObject != JSONObject.NULL) {
                    return parseObject(jSONObject);
                }
                return null;
            } catch (Exception e) {
                Log.d("JSONParser", "Failed to parse JSONObject into Map.");
                throw new zzaaw(e);
            }
        }
        return null;
    }
}
