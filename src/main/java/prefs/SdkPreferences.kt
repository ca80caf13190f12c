package prefs

import android.content.Context
import android.content.SharedPreferences
import json.JsonObjectFactory
import com.welsavel.ignite.cl.aidl.client.models.PropertyDetails

/**
 * The SDK's stored settings ("SERVICE_LAYER_SHARED_PREF"): client id, auto-update opt-in, MMP
 * URL, update metadata and the cached DTID property.
 */
class SdkPreferences(context: Context) {
    val preferences: SharedPreferences =
        context.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", Context.MODE_PRIVATE)

    /** Caches the DTID property as JSON under KEY_ONE_DT_ID. */
    fun savePropertyDetails(details: PropertyDetails) {
        setDtid(JsonObjectFactory.toJson(details).toString())
    }

    /** Stores the DTID JSON, or forgets it with null. */
    fun setDtid(json: String?) {
        preferences.edit().apply {
            if (json == null) remove("KEY_ONE_DT_ID") else putString("KEY_ONE_DT_ID", json)
        }.apply()
    }
}
