/*
 * Runs TalsanoFileUploadRepository against the local SurveysBackend, whose workspace allows only
 * image/png and at most 1000 bytes per file. Bytes are put straight into an in-memory
 * FileUploadStore, the repository is asked to upload three files, and the test waits on
 * uploadStates until each reaches a final state. It then checks each file's outcome, what the
 * backend stored and counted, and that every finished file is discarded from the store.
 */
package com.talsano.surveys.infrastructure.network

import com.talsano.surveys.core.logging.LogcatSdkLogger
import com.talsano.surveys.core.queue.JitterBackoffStrategy
import com.talsano.surveys.helpers.Observable
import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadContext
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadDeclaredFile
import com.talsano.surveys.infrastructure.network.fileupload.FileUploadState
import com.talsano.surveys.infrastructure.network.fileupload.TalsanoFileUploadApi
import com.talsano.surveys.infrastructure.network.fileupload.TalsanoFileUploadRepository
import com.talsano.surveys.infrastructure.network.fileupload.TalsanoFileUploadRequestFactory
import com.talsano.surveys.infrastructure.network.fileupload.TalsanoFileUploadSerializer
import com.talsano.surveys.infrastructure.serialization.JsonSerializationProvider
import com.talsano.surveys.platform.files.FileUploadStore
import com.talsano.surveys.platform.files.StagingResult
import com.talsano.surveys.utils.AppState
import com.talsano.surveys.utils.AppStateProvider
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.surveys.SurveysBackend

@RunWith(RobolectricTestRunner::class)
class FileUploadRepositoryTest {
    /**
     * Started per test instance and stopped in tearDown; the same KEY goes to UrlProvider below.
     */
    private val backend = SurveysBackend(
        KEY,
        """{"surveys": [], "file_upload_limits": {"max_file_size_bytes": 1000, "allowed_types": {"image": ["image/png"]}}}"""
    ).start()
    private val files = InMemoryFileUploadStore()

    @After
    fun tearDown() {
        backend.stop()
        // UrlProvider.baseUrlOverride is global, so it is cleared to keep later tests off this
        // backend.
        UrlProvider.baseUrlOverride = null
    }

    @Test
    fun uploadsFilesWithinTheLimitsAndRejectsTheOthersForGood() = runBlocking {
        // Set before the API and its UrlProvider are built, so their requests go to the local
        // backend.
        UrlProvider.baseUrlOverride = backend.baseUrl
        val json = JsonSerializationProvider.json
        val serializer = TalsanoFileUploadSerializer(json)
        val api = TalsanoFileUploadApi(
            TalsanoHttpClient(),
            TalsanoFileUploadRequestFactory(serializer, UrlProvider(KEY)),
            serializer,
            Dispatchers.IO,
        )
        val repository = TalsanoFileUploadRepository(
            api, OnlineAppState, JitterBackoffStrategy(2), files, LogcatSdkLogger(), Dispatchers.IO,
        )
        // Against the 1000-byte limit: 600 bytes passes, 1500 is too large, and the 10-byte PDF
        // fails on type, not size.
        val smallBytes = ByteArray(600) { it.toByte() }
        val small = declare("small", smallBytes, "image/png")
        val large = declare("large", ByteArray(1500), "image/png")
        val document = declare("document", ByteArray(10), "application/pdf")

        // The outcome is read from uploadStates rather than from this call.
        repository.uploadFiles(FileUploadContext("survey-1", "response-1", 7L), listOf(small, large, document))
        val states = withTimeout(10_000) {
            // Needs all three files present and none InProgress; withTimeout fails the test after
            // 10 seconds instead of hanging.
            repository.uploadStates.first { states -> states.size == 3 && FileUploadState.InProgress !in states.values }
        }

        assertEquals(FileUploadState.Success, states["small"])
        assertEquals(FileUploadState.Failure(isTerminal = true, reason = "file_too_large"), states["large"])
        assertEquals(FileUploadState.Failure(isTerminal = true, reason = "file_type_invalid"), states["document"])
        // Only the accepted file was stored by the backend.
        assertEquals(setOf("small"), backend.uploadedFiles.keys)
        assertArrayEquals(smallBytes, backend.uploadedFiles.getValue("small").bytes)
        assertEquals("image/png", backend.uploadedFiles.getValue("small").contentType)
        // Each file was asked for once: a rejection is not retried.
        assertEquals(3, backend.received("/file-uploads").size)
        // Finished files leave the staging store.
        val deadline = System.currentTimeMillis() + 10_000
        // Discarding may finish after the last state change, so the store is polled for up to 10
        // seconds before the assertion.
        while (files.content.isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(emptySet<String>(), files.content.keys)
    }

    private fun declare(uuid: String, bytes: ByteArray, contentType: String): FileUploadDeclaredFile {
        files.content[uuid] = bytes
        return FileUploadDeclaredFile(uuid, "$uuid.bin", bytes.size.toLong(), contentType)
    }

    /**
     * Always online and in the foreground; nothing in this test emits on the returned Observable.
     */
    private object OnlineAppState : AppStateProvider {
        override val currentState = AppState(isNetworkAvailable = true, isInForeground = true)
        override fun observeAppStateChanges() = Observable<AppState>()
    }

    /**
     * declare() fills content directly, so stage reports Empty and sweep does nothing; openStream
     * serves the stored bytes, or null for an unknown uuid, and discard removes them, which the
     * last assertion observes.
     */
    private class InMemoryFileUploadStore : FileUploadStore {
        val content = ConcurrentHashMap<String, ByteArray>()
        override suspend fun stage(uri: String, fileUuid: String, sizeLimitBytes: Long) = StagingResult.Empty
        override fun openStream(fileUuid: String): InputStream? = content[fileUuid]?.let { ByteArrayInputStream(it) }
        override suspend fun discard(fileUuid: String) {
            content.remove(fileUuid)
        }
        override suspend fun sweep(except: Set<String>) {}
    }

    private companion object {
        /**
         * Shared by SurveysBackend and UrlProvider.
         */
        const val KEY = "0123456789abcdef0123456789abcdef"
    }
}
