/*
 * Runs requestFlow over a real HttpRequestExecutor against a local HTTP server whose paths script
 * each outcome. A success, a retried success, a server error, unparsable JSON, a stopped server
 * and a throwing block are each turned into a flow and collected. Every flow starts with
 * RequestStarted, so the tests read the result at index 1. The shared hit counter records how many
 * attempts the retry policy made.
 */
package net.jalvovia

import app.http.HttpRequestExecutor
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class RequestFlowTest {
    private lateinit var server: HttpServer
    private val hits = AtomicInteger()
    private val executor = HttpRequestExecutor(Json, 2000, 2000)
    private val policy = RetryConfig(maxAttempts = 3, delayBetweenMs = 10, timeoutMs = 5000, retryOnServerError = true)

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val n = hits.incrementAndGet()
            val (code, body) = when (ex.requestURI.path) {
                "/ok" -> 200 to """{"item":"${ex.requestURI.query}"}"""
                "/flaky" -> if (n < 3) 503 to "busy" else 200 to """{"item":"third"}"""
                "/slow" -> 500 to ""
                else -> 200 to "not json"
            }
            val bytes = body.toByteArray()
            // For HttpServer, -1 means no response body; 0 would mean a chunked body of unknown
            // length.
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    private fun run(request: HttpRequest) = runBlocking {
        requestFlow(request) { executor.executeWithRetry(it, policy, JsonObject.serializer()) }.toList()
    }

    @Test
    fun successEmitsStartedThenDecodedData() {
        val request = HttpRequest("GET", url("/ok"), query = mapOf("id" to "a b"))
        val items = run(request)
        assertEquals(RequestStarted(request), items[0])
        val data = (items[1] as ResultSuccess).data as JsonObject
        // The echoed query shows the space in "a b" was sent form-encoded as +.
        assertEquals("id=a+b", data["item"]!!.jsonPrimitive.content)
    }

    @Test
    fun serverErrorsAreRetriedUntilSuccess() {
        val items = run(HttpRequest("GET", url("/flaky")))
        // 503 on hits 1 and 2, then success on hit 3, the last of maxAttempts = 3.
        assertEquals(3, hits.get())
        assertEquals("third", ((items[1] as ResultSuccess).data as JsonObject)["item"]!!.jsonPrimitive.content)
    }

    @Test
    fun code500IsTimeoutAndOtherFailuresKeepTheirKind() {
        val slow = HttpRequest("GET", url("/slow"))
        // A 500 is retried up to all three attempts and then reported as Timeout, not as a server
        // error.
        assertEquals(ResultFailure(Timeout(slow, "Timeout")), run(slow)[1])
        assertEquals(3, hits.get())

        val bad = HttpRequest("GET", url("/bad"))
        val parse = (run(bad)[1] as ResultFailure).failure
        assertTrue(parse is ParseFailure && parse.request == bad)

        val offline = HttpRequest("GET", url("/ok"))
        // With the server stopped the connection is refused, which must surface as Connectivity
        // for the same request.
        server.stop(0)
        val failure = (run(offline)[1] as ResultFailure).failure
        assertTrue(failure is Connectivity && failure.request == offline)
    }

    @Test
    fun throwingBlockBecomesUnknownFailure() = runBlocking {
        val request = HttpRequest("GET", url("/ok"))
        val items = requestFlow(request) { throw IllegalStateException("boom") }.toList()
        // The thrown exception's message is carried over into UnknownFailure.
        assertEquals("boom", ((items[1] as ResultFailure).failure as UnknownFailure).message)
    }
}
