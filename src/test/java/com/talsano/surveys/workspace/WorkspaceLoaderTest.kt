/*
 * Tests WorkspaceLoader against SurveysBackend, with the loader's coroutines running on a
 * single-thread executor owned by the test. Shutting that executor down and awaiting its
 * termination is how a test knows a load has run to its end. The thread's uncaught-exception
 * handler collects anything thrown into failures, where an assertion can see it. The API is built
 * with OTHER_KEY while the backend serves KEY, so every workspace request is refused. The
 * targeting dependencies are real stores and providers over the Robolectric application and serve
 * only to build the loader.
 */
package com.talsano.surveys.workspace

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.talsano.surveys.core.logging.LogcatSdkLogger
import com.talsano.surveys.core.providers.TimestampProvider
import com.talsano.surveys.core.targeting.backend.TalsanoBackendTargetingResultStore
import com.talsano.surveys.core.targeting.provider.CoreUserTraitsProvider
import com.talsano.surveys.infrastructure.environment.UrlProvider
import com.talsano.surveys.infrastructure.network.TalsanoHttpClient
import com.talsano.surveys.infrastructure.network.TalsanoWorkspaceApi
import com.talsano.surveys.infrastructure.serialization.JsonSerializationProvider
import com.talsano.surveys.platform.locale.AndroidLocaleStore
import com.talsano.surveys.platform.orientation.AndroidScreenOrientationProvider
import com.talsano.surveys.targeting.EventDelayTargetingImpl
import com.talsano.surveys.targeting.TalsanoSurveyHistoryStore
import com.talsano.surveys.targeting.TalsanoTargetingStore
import com.talsano.surveys.targeting.TargetingFiltersFactory
import com.talsano.surveys.workspace.api.TalsanoWorkspaceRequestFactory
import com.talsano.surveys.workspace.serializer.TalsanoWorkspaceSerializer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.surveys.SurveysBackend
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WorkspaceLoaderTest {
    /**
     * The served workspace has installing set. The first test checks that nothing reaches
     * /installed after the refused load.
     */
    private val backend = SurveysBackend(KEY, WORKSPACE).start()
    private val application = ApplicationProvider.getApplicationContext<Application>()
    private val logger = LogcatSdkLogger()
    private val store = TalsanoWorkspaceStore()
    /**
     * A thread-safe list, because it is filled on the loader's thread and read on the test thread.
     */
    private val failures = CopyOnWriteArrayList<Throwable>()
    // The loader's thread; an exception that reaches its uncaught-exception handler ends the app on a device.
    private val loaderThread = Executors.newSingleThreadExecutor { task ->
        Thread(task).apply { setUncaughtExceptionHandler { _, e -> failures += e } }
    }
    private val loader: WorkspaceLoader

    init {
        // Set before the API is built, so that requests go to the local backend.
        UrlProvider.baseUrlOverride = backend.baseUrl
        val serializer = TalsanoWorkspaceSerializer(JsonSerializationProvider.json)
        val targetingStore = TalsanoTargetingStore()
        val historyStore = TalsanoSurveyHistoryStore(application.getSharedPreferences("workspace-test", Context.MODE_PRIVATE))
        val filtersFactory = TargetingFiltersFactory(
            activeScreenProvider = targetingStore,
            activeEventProvider = targetingStore,
            userTraitsProvider = CoreUserTraitsProvider { emptyList() },
            seenSurveysProvider = historyStore,
            presentationTimesProvider = historyStore,
            delayedEventProvider = EventDelayTargetingImpl(TimestampProvider.SYSTEM, logger, Dispatchers.Main),
            localeProvider = AndroidLocaleStore(application),
            screenOrientationProvider = AndroidScreenOrientationProvider(application, logger),
            presentationStateProvider = targetingStore,
            surveyChanceStore = targetingStore,
            timestampProvider = TimestampProvider.SYSTEM,
            backendTargetingResultProvider = TalsanoBackendTargetingResultStore(TimestampProvider.SYSTEM),
            logger = logger,
        )
        // The request factory uses OTHER_KEY, not the KEY the backend serves, which is what makes
        // the backend refuse the workspace.
        loader = WorkspaceLoader(
            TalsanoWorkspaceApi(TalsanoHttpClient(), TalsanoWorkspaceRequestFactory(UrlProvider(OTHER_KEY), serializer), serializer),
            store,
            filtersFactory,
            logger,
            loaderThread.asCoroutineDispatcher(),
        )
    }

    @After
    fun tearDown() {
        backend.stop()
        UrlProvider.baseUrlOverride = null
    }

    @Test
    fun workspaceTheBackendRefusesIsNotStoredAndDoesNotEndTheApp() {
        // The key has the right length but is not the workspace's: the backend answers 404.
        loader.loadWorkspace(force = false)

        // The load has run its course once the loader's thread ends.
        loaderThread.shutdown()
        assertTrue(loaderThread.awaitTermination(10, TimeUnit.SECONDS))
        // Exactly one request shows the refused load was not repeated within this run.
        assertEquals(1, backend.workspaceRequests)
        // Nothing is stored from a refused workspace.
        assertNull(store.workspace)
        assertTrue(backend.received("/installed").isEmpty())
        // The list is passed as the message, so any exception the loader's thread threw shows up
        // in the failure.
        assertTrue(failures.toString(), failures.isEmpty())
    }

    @Test
    fun laterLoadAsksTheBackendAgainOnceTheFirstHasEnded() {
        loader.loadWorkspace(force = false)
        // Runs after the first load on the loader's thread.
        loaderThread.submit {}.get(10, TimeUnit.SECONDS)

        // The second load, also without force, still reaches the backend because the first one has
        // ended.
        loader.loadWorkspace(force = false)

        loaderThread.shutdown()
        assertTrue(loaderThread.awaitTermination(10, TimeUnit.SECONDS))
        // Both loads made a request of their own.
        assertEquals(2, backend.workspaceRequests)
    }

    private companion object {
        const val KEY = "0123456789abcdef0123456789abcdef"
        const val OTHER_KEY = "fedcba9876543210fedcba9876543210"
        const val WORKSPACE = """{"installing": true, "surveys": []}"""
    }
}
