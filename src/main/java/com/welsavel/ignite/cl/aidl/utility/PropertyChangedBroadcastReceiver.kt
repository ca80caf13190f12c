/*
 * Listens for a broadcast that lists properties changed in Ignite and clears the local copy of
 * each one it recognizes. The names arrive as a string-list extra. Only DTID is handled, by
 * setting it to null in SdkPreferences; any other name is logged and ignored.
 */
package com.welsavel.ignite.cl.aidl.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import prefs.SdkPreferences

class PropertyChangedBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        Log.d("[AIDL]", "PropertyChangedBroadcastReceiver " + intent?.action)
        intent?.let {
            val properties = it.getStringArrayListExtra("PROPERTIES_CHANGED")
            Log.d("[AIDL]", "PropertyChangedBroadcastReceiver: Property Changed : $properties")
            // A null or empty list does nothing beyond the log line above.
            if (properties != null) {
                if (properties.isNotEmpty()) {
                    for (s in properties) {
                        Log.d("[AppUpdaterJobUtils]", "$s changed in Ignite. Clearing the value")
                        // A new SdkPreferences is built for each name, so a repeated DTID entry
                        // just clears the value again.
                        val prefs = SdkPreferences(context)
                        when (s) {
                            "DTID" -> prefs.setDtid(null)
                        }
                    }
                }
            }
        }
    }
}
