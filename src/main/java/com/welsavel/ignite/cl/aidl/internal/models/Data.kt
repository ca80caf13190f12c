/*
 * Wraps a JSON payload string with optional task and partner context; fromJson keeps only the
 * nested "data" object, partnerMetadata and taskId, leaving the storage flag and error message
 * null.
 */
package com.welsavel.ignite.cl.aidl.internal.models

import app.json.optStringOrNull
import org.json.JSONException
import org.json.JSONObject

data class Data(
  val jsonData: String,
  val partnerMetadata: String? = null,
  val taskId: String? = null,
  val attributionDataStorageSuccess: Boolean? = null,
  val errorMessage: String? = null,
) {

  companion object {
    @Throws(JSONException::class)
    fun fromJson(json: String): Data {
      val jsonObject = JSONObject(json)
      jsonObject.optStringOrNull("partnerMetadata")
      // Malformed input or a missing or non-object "data" key throws JSONException.
      return Data(
        jsonData = jsonObject.getJSONObject("data").toString(),
        partnerMetadata = jsonObject.optStringOrNull("partnerMetadata"),
        taskId = jsonObject.optStringOrNull("taskId"),
      )
    }
  }
}
