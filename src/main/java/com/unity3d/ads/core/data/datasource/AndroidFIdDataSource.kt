/*
 * Reads an app instance ID through FIdStaticBridge and blocks the calling thread until the
 * returned task completes. A missing instance, a missing task or any failure yields null.
 */
package com.unity3d.ads.core.data.datasource

import android.content.Context
import com.google.android.gms.tasks.Task
import com.unity3d.services.core.fid.FIdStaticBridge
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

class AndroidFIdDataSource(
    private val context: Context
) : FIdDataSource {

    private var fIdBridge: FIdStaticBridge = FIdStaticBridge()

    override operator fun invoke(): String? {
        var fId: String? = null
        // Exceptions from the bridge or a failed task are swallowed, so callers get either an ID
        // or null.
        try {
            fIdBridge.getInstance(context)?.run {
                getAppInstanceId()?.let { task ->
                    fId = runBlocking {
                        awaitAppInstanceId(task)
                    } as String?
                }
            }
        }
        catch (t: Throwable) {}

        return fId
    }

    /**
     * Suspends until the task reports success or failure; a failure resumes with its exception,
     * which invoke catches.
     */
    private suspend fun awaitAppInstanceId(task: Task<String>): String? =
        suspendCoroutine<String?> { continuation ->
            task.addOnSuccessListener { result ->
                continuation.resume(result)
            }
            task.addOnFailureListener { exception ->
                continuation.resumeWithException(exception)
            }
        }
}
