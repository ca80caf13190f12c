/*
 * STAND-IN: a small working replacement for the surveys backend (the SDK's survey, respondent and
 * contacts hosts, BuildConfig.BASE_*_URL), which can't be had here. It runs on 127.0.0.1 with a
 * free port (JDK com.sun.net.httpserver), serves the workspace it is given under that workspace's
 * key (another key gets 404), takes the installed, answered and seen posts, event suggestions,
 * contacts calls, follow-up question calls and file uploads, keeps all it receives (received(),
 * uploadedFiles) and prints each call; unavailable = true makes it answer 503 (down). Backend
 * targeting works out each audience from the workspace's audience filters and the attributes the
 * contact sent. Start: SurveysBackend.start(key, file), stop: stop()/close(). Point the SDK at it
 * with UrlProvider.baseUrlOverride = backend.baseUrl. Paths are the ones UrlProvider builds.
 */
package stubs.surveys

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

/** Serves [workspaceJson] as the workspace whose key is [workspaceKey]. */
class SurveysBackend(private val workspaceKey: String, private val workspaceJson: String) : AutoCloseable {

    /** One call as it arrived; [body] is the raw request body (multipart bodies are not kept). */
    data class Received(val method: String, val path: String, val body: String) {
        val json: JsonObject get() = Json.parseToJsonElement(body).jsonObject
    }

    class UploadedFile(val fileUuid: String, val name: String, val contentType: String, val bytes: ByteArray)

    private class UploadGrant(val key: String, val token: String, val declaredSize: Long)

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val receivedCalls = CopyOnWriteArrayList<Received>()
    private val grants = ConcurrentHashMap<String, UploadGrant>()
    private val uploads = ConcurrentHashMap<String, UploadedFile>()
    private val verifiedUsers = ConcurrentHashMap<String, String>() // respondent uuid -> user id
    private val userAttributes = ConcurrentHashMap<String, MutableMap<String, String>>()
    private val finishedSurveys = ConcurrentHashMap<String, MutableSet<String>>() // user id -> survey ids

    /** While true every call is answered 503 Service Unavailable (the backend is down). */
    @Volatile
    var unavailable: Boolean = false

    /** Calls answered 503 while [unavailable]. */
    @Volatile
    var refusedCalls: Int = 0
        private set

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    val uploadedFiles: Map<String, UploadedFile> get() = uploads

    /** How many times the workspace was fetched. */
    val workspaceRequests: Int get() = receivedCalls.count { it.method == "GET" && it.path.startsWith("/workspaces/") }

    fun received(): List<Received> = receivedCalls.toList()

    /** Calls whose path ends with [pathEnd], e.g. "/answers". */
    fun received(pathEnd: String): List<Received> = receivedCalls.filter { it.path.endsWith(pathEnd) }

    /** Waits until [count] calls ending with [pathEnd] arrived (or the timeout passed). */
    fun awaitReceived(pathEnd: String, count: Int = 1, timeoutMs: Long = 10_000): List<Received> {
        val deadline = System.currentTimeMillis() + timeoutMs
        synchronized(receivedCalls) {
            while (received(pathEnd).size < count && System.currentTimeMillis() < deadline) {
                (receivedCalls as Object).wait(50)
            }
        }
        return received(pathEnd)
    }

    fun start(): SurveysBackend {
        server.executor = executor
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                respond(exchange, 500, """{"error":"${e.javaClass.simpleName}"}""")
            } finally {
                exchange.close()
            }
        }
        server.start()
        println("[surveys-backend] serving workspace $workspaceKey at $baseUrl")
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    override fun close() = stop()

    private fun handle(exchange: HttpExchange) {
        if (unavailable) {
            refusedCalls++
            println("[surveys-backend] 503 ${exchange.requestMethod} ${exchange.requestURI.rawPath}")
            return respond(exchange, 503, """{"error":"unavailable"}""")
        }
        val method = exchange.requestMethod
        val path = exchange.requestURI.rawPath
        val parts = path.trim('/').split('/').map { java.net.URLDecoder.decode(it, "UTF-8") }
        val bodyBytes = exchange.requestBody.readBytes()

        if (method == "POST" && parts.size == 2 && parts[0] == "storage") {
            return receiveUpload(exchange, parts[1], bodyBytes)
        }
        val body = bodyBytes.toString(Charsets.UTF_8)
        record(Received(method, path, body))

        when {
            method == "GET" && parts.size == 2 && parts[0] == "workspaces" -> serveWorkspace(exchange, parts[1])
            method != "POST" -> respond(exchange, 405, """{"error":"method"}""")
            parts.size == 3 && parts[0] == "workspaces" && parts[2] in setOf("installed", "event-suggestions") ->
                respond(exchange, 200, "{}")
            parts.size == 4 && parts[0] == "workspaces" && parts[2] == "ai" && parts[3] == "follow-up" ->
                followUpQuestion(exchange, parseObject(body))
            parts.size == 3 && parts[0] == "surveys" && parts[2] == "answers" -> answer(exchange, parseObject(body))
            parts.size == 3 && parts[0] == "surveys" && parts[2] == "seen" -> respond(exchange, 200, "{}")
            parts.size == 3 && parts[0] == "surveys" && parts[2] == "file-uploads" ->
                grantUploads(exchange, parts[1], parseObject(body))
            parts.size == 4 && parts[0] == "workspaces" && parts[2] == "contacts" ->
                contacts(exchange, parts[3], parseObject(body))
            else -> respond(exchange, 404, """{"error":"not found"}""")
        }
    }

    private fun record(received: Received) {
        println("[surveys-backend] ${received.method} ${received.path} ${received.body}")
        synchronized(receivedCalls) {
            receivedCalls.add(received)
            (receivedCalls as Object).notifyAll()
        }
    }

    private fun serveWorkspace(exchange: HttpExchange, key: String) {
        if (key != workspaceKey) return respond(exchange, 404, """{"error":"no workspace"}""")
        respond(exchange, 200, workspaceJson)
    }

    private fun answer(exchange: HttpExchange, body: JsonObject?) {
        val valid = body != null && !body.string("response_uuid").isNullOrEmpty() && body["survey_point_id"] != null
        if (!valid) return respond(exchange, 400, """{"error":"response_uuid and survey_point_id are required"}""")
        respond(exchange, 200, "{}")
    }

    /**
     * Grants an upload target for each declared file within the workspace's limits; files past
     * them are rejected. When every file is rejected the answer is 409 with the rejected list.
     */
    private fun grantUploads(exchange: HttpExchange, surveyId: String, body: JsonObject?) {
        val responseUuid = body?.string("response_uuid")
        val files = (body?.get("files") as? JsonArray)?.map { it.jsonObject }
        if (responseUuid == null || files.isNullOrEmpty()) {
            return respond(exchange, 400, """{"error":"response_uuid and files are required"}""")
        }
        val limits = uploadLimits()
        val granted = buildJsonArray {
            files.filter { rejectionOf(it, limits) == null }.forEach { file ->
                val fileUuid = file.string("file_uuid").orEmpty()
                val grant = UploadGrant(
                    key = "uploads/$surveyId/$responseUuid/$fileUuid",
                    token = UUID.randomUUID().toString(),
                    declaredSize = file.long("size") ?: 0,
                )
                grants[fileUuid] = grant
                add(buildJsonObject {
                    put("file_uuid", fileUuid)
                    put("upload_url", "${baseUrl}storage/$fileUuid")
                    put("fields", buildJsonObject {
                        put("key", grant.key)
                        put("token", grant.token)
                    })
                })
            }
        }
        val rejected = buildJsonArray {
            files.forEach { file ->
                rejectionOf(file, limits)?.let { reason ->
                    add(buildJsonObject {
                        put("file_uuid", file.string("file_uuid").orEmpty())
                        put("reason", reason)
                    })
                }
            }
        }
        val response = buildJsonObject {
            put("uploads", granted)
            put("rejected", rejected)
        }.toString()
        respond(exchange, if (granted.isEmpty()) 409 else 200, response)
    }

    private class UploadLimits(val maxFileSizeBytes: Long, val allowedContentTypes: Set<String>?)

    private fun uploadLimits(): UploadLimits {
        val limits = runCatching { Json.parseToJsonElement(workspaceJson).jsonObject["file_upload_limits"] }
            .getOrNull() as? JsonObject
        val maxSize = limits?.long("max_file_size_bytes") ?: DEFAULT_MAX_FILE_SIZE_BYTES
        val allowedTypes = (limits?.get("allowed_types") as? JsonObject)
            ?.values?.flatMap { types -> types.jsonArray.mapNotNull { it.jsonPrimitive.contentOrNull } }?.toSet()
        return UploadLimits(maxSize, allowedTypes)
    }

    private fun rejectionOf(file: JsonObject, limits: UploadLimits): String? {
        val size = file.long("size") ?: return "file_too_large"
        val contentType = file.string("content_type").orEmpty()
        return when {
            size > limits.maxFileSizeBytes -> "file_too_large"
            limits.allowedContentTypes != null && contentType !in limits.allowedContentTypes -> "file_type_invalid"
            else -> null
        }
    }

    /** The storage side of a granted upload: a multipart form with the grant's fields, then the file. */
    private fun receiveUpload(exchange: HttpExchange, fileUuid: String, body: ByteArray) {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")
            ?.substringAfter("boundary=", "")?.takeIf { it.isNotEmpty() }
        val form = boundary?.let { MultipartForm.parse(body, it) }
        record(Received("POST", exchange.requestURI.rawPath, "multipart: ${form?.fields.orEmpty()} file=${form?.fileName} ${form?.fileBytes?.size} bytes"))
        val grant = grants[fileUuid]
        when {
            form == null || form.fileBytes == null -> respond(exchange, 400, "MalformedPOSTRequest")
            grant == null || form.fields["token"] != grant.token || form.fields["key"] != grant.key ->
                respond(exchange, 403, "AccessDenied")
            form.fileBytes.size > grant.declaredSize || form.fileBytes.size > uploadLimits().maxFileSizeBytes ->
                respond(exchange, 400, "EntityTooLarge")
            else -> {
                uploads[fileUuid] = UploadedFile(fileUuid, form.fileName.orEmpty(), form.contentType.orEmpty(), form.fileBytes)
                grants.remove(fileUuid)
                respond(exchange, 204, null)
            }
        }
    }

    /**
     * Asks about the last answer of the dialog; an empty dialog or a blank last answer is a bad
     * request.
     */
    private fun followUpQuestion(exchange: HttpExchange, body: JsonObject?) {
        val lastAnswer = (body?.get("dialogs") as? JsonArray)?.lastOrNull()?.jsonObject?.string("answer")
        if (lastAnswer.isNullOrBlank()) return respond(exchange, 400, """{"error":"dialogs are required"}""")
        val quoted = lastAnswer.trim().let { if (it.length > 60) it.take(57) + "..." else it }
        val question = "What makes you say \"$quoted\"? Please tell us more."
        respond(exchange, 200, buildJsonObject { put("question", question) }.toString())
    }

    private fun contacts(exchange: HttpExchange, endpoint: String, body: JsonObject?) {
        val userId = (body?.get("user") as? JsonObject)?.string("id")
        val userKey = (body?.get("user") as? JsonObject)?.string("key").orEmpty()
        val respondentUuid = (body?.get("respondent") as? JsonObject)?.string("uuid")
        if (userId.isNullOrEmpty() || respondentUuid.isNullOrEmpty()) {
            return respond(exchange, 400, """{"error":"user.id and respondent.uuid are required"}""")
        }
        when (endpoint) {
            "verify" -> {
                if (userKey.isEmpty()) return respond(exchange, 401, """{"error":"user key required"}""")
                // A respondent verified for another user is an identity conflict.
                val previousUser = verifiedUsers.putIfAbsent(respondentUuid, userId)
                if (previousUser != null && previousUser != userId) {
                    return respond(exchange, 409, """{"error":"respondent belongs to another user"}""")
                }
                respond(exchange, 200, "{}")
            }
            "attributes" -> {
                val attributes = userAttributes.getOrPut(userId) { ConcurrentHashMap() }
                (body["attributes"] as? JsonArray)?.forEach { attribute ->
                    val name = attribute.jsonObject.string("name") ?: return@forEach
                    attributes[name] = attribute.jsonObject.string("value").orEmpty()
                }
                respond(exchange, 200, "{}")
            }
            "events" -> respond(exchange, 200, "{}")
            "survey-interactions" -> {
                (body["interactions"] as? JsonArray)?.forEach { interaction ->
                    val type = interaction.jsonObject.string("type")
                    if (type == "answered" || type == "completed") {
                        finishedSurveys.getOrPut(userId) { ConcurrentHashMap.newKeySet() }
                            .add(interaction.jsonObject.string("id").orEmpty())
                    }
                }
                respond(exchange, 200, "{}")
            }
            "targeting" -> respond(exchange, 200, targeting(userId, body).toString())
            else -> respond(exchange, 404, """{"error":"not found"}""")
        }
    }

    /**
     * A survey may show to a user who has not answered it yet; an audience is satisfied when the
     * contact's stored attributes meet its filters.
     */
    private fun targeting(userId: String, body: JsonObject): JsonObject {
        val cacheUntil = System.currentTimeMillis() + TARGETING_CACHE_MS
        val finished = finishedSurveys[userId].orEmpty()
        val attributes = userAttributes[userId].orEmpty()
        val audiences = runCatching { Json.parseToJsonElement(workspaceJson).jsonObject["audiences"]!!.jsonArray }
            .getOrDefault(JsonArray(emptyList())).map { it.jsonObject }
        return buildJsonObject {
            put("surveys", buildJsonArray {
                (body["survey_ids"] as? JsonArray)?.forEach { id ->
                    add(buildJsonObject {
                        put("id", id.jsonPrimitive.content)
                        put("can_show", id.jsonPrimitive.content !in finished)
                        put("cache_until", cacheUntil)
                    })
                }
            })
            put("audiences", buildJsonArray {
                (body["audience_ids"] as? JsonArray)?.forEach { id ->
                    val audience = audiences.firstOrNull { it.long("id") == id.jsonPrimitive.longOrNull }
                    add(buildJsonObject {
                        put("id", id.jsonPrimitive.longOrNull ?: 0)
                        put("is_satisfied", audience != null && isSatisfied(audience, attributes))
                        put("cache_until", cacheUntil)
                    })
                }
            })
        }
    }

    /**
     * The audience's filters joined by its relation. The backend judges the user filters (on the
     * stored attributes) and the known-user filter (a contact is a known user); the device's
     * filters (platform, locale, screen orientation) are the SDK's to judge, so they pass here.
     */
    private fun isSatisfied(audience: JsonObject, attributes: Map<String, String>): Boolean {
        val results = (audience["filters"] as? JsonArray).orEmpty().map { it.jsonObject }.map { filter ->
            val values = (filter["values"] as? JsonArray).orEmpty()
            val matches = when (filter.string("type")) {
                "user" -> values.map { attributeMatches(it.jsonObject, attributes) }
                    .let { if (filter.string("relation") == "or") it.any { m -> m } else it.all { m -> m } }
                "known_user" -> values.firstOrNull()?.jsonPrimitive?.content != "false"
                else -> return@map true
            }
            matches != ((filter["exclude"] as? JsonPrimitive)?.content == "true")
        }
        return if (audience.string("relation") == "or") results.any { it } else results.all { it }
    }

    /** One attribute rule of a user filter: {attribute_type, name, operator, values}. */
    private fun attributeMatches(rule: JsonObject, attributes: Map<String, String>): Boolean {
        val operator = rule.string("operator")
        val value = attributes[rule.string("name")] ?: return operator == "does_not_exist"
        val values = (rule["values"] as? JsonArray).orEmpty().mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
        return when {
            operator == "any" || operator == "exists" -> true
            operator == "does_not_exist" -> false
            operator == "contains" -> values.any { value.contains(it) }
            operator == "does_not_contain" -> values.none { value.contains(it) }
            else -> when (rule.string("attribute_type")) {
                "number" -> value.toDoubleOrNull()?.let { compare(operator, it, values.mapNotNull(String::toDoubleOrNull)) } ?: false
                "boolean" -> operator == "is_$value"
                "date_time" -> compare(operator, value.take(10), values.map { it.take(10) })
                // How long ago the attribute's time was, against the interval in milliseconds.
                "time_interval" -> runCatching { OffsetDateTime.parse(value).toInstant().toEpochMilli() }.getOrNull()
                    ?.let { compare(operator, System.currentTimeMillis() - it, values.mapNotNull(String::toLongOrNull)) } ?: false
                else -> compare(operator, value, values)
            }
        }
    }

    private fun <T : Comparable<T>> compare(operator: String?, value: T, values: List<T>): Boolean {
        val first = values.firstOrNull() ?: return false
        val range = values.getOrNull(1)?.let { first..it }
        return when (operator) {
            "is_equal", "is_on_the_date" -> value in values
            "is_not_equal" -> value !in values
            "is_greater_than", "is_later_than" -> value > first
            "is_greater_than_or_equal" -> value >= first
            "is_less_than", "is_earlier_than" -> value < first
            "is_less_than_or_equal" -> value <= first
            "is_between" -> range != null && value in range
            "is_not_between" -> range != null && value !in range
            else -> false
        }
    }

    private fun parseObject(body: String): JsonObject? =
        runCatching { Json.parseToJsonElement(body) as? JsonObject }.getOrNull()

    private fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    private fun JsonObject.long(key: String): Long? = (this[key] as? JsonPrimitive)?.longOrNull

    private fun respond(exchange: HttpExchange, code: Int, body: String?) {
        val bytes = body?.toByteArray(Charsets.UTF_8)
        if (bytes != null) exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes == null || bytes.isEmpty()) -1 else bytes.size.toLong())
        bytes?.takeIf { it.isNotEmpty() }?.let { exchange.responseBody.write(it) }
    }

    /** The parts of a multipart/form-data body: text fields, and the one file part. */
    private class MultipartForm(
        val fields: Map<String, String>,
        val fileName: String?,
        val contentType: String?,
        val fileBytes: ByteArray?,
    ) {
        companion object {
            fun parse(body: ByteArray, boundary: String): MultipartForm? {
                val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
                val fields = mutableMapOf<String, String>()
                var fileName: String? = null
                var contentType: String? = null
                var fileBytes: ByteArray? = null
                var start = indexOf(body, delimiter, 0).takeIf { it >= 0 } ?: return null
                while (true) {
                    val partStart = start + delimiter.size
                    if (body.size >= partStart + 2 && body[partStart] == '-'.code.toByte() && body[partStart + 1] == '-'.code.toByte()) break
                    val next = indexOf(body, delimiter, partStart).takeIf { it >= 0 } ?: return null
                    val part = body.copyOfRange(partStart + 2, next - 2) // drop CRLF after delimiter and before next
                    val headerEnd = indexOf(part, "\r\n\r\n".toByteArray(Charsets.ISO_8859_1), 0).takeIf { it >= 0 } ?: return null
                    val headers = part.copyOfRange(0, headerEnd).toString(Charsets.UTF_8).split("\r\n")
                    val content = part.copyOfRange(headerEnd + 4, part.size)
                    val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
                    val name = Regex("name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    val partFileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                    if (partFileName != null) {
                        fileName = partFileName
                        contentType = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }
                            ?.substringAfter(":")?.trim()
                        fileBytes = content
                    } else if (name != null) {
                        fields[name] = content.toString(Charsets.UTF_8)
                    }
                    start = next
                }
                return MultipartForm(fields, fileName, contentType, fileBytes)
            }

            private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
                outer@ for (i in from..data.size - pattern.size) {
                    for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
                    return i
                }
                return -1
            }
        }
    }

    companion object {
        const val DEFAULT_MAX_FILE_SIZE_BYTES = 10L * 1024 * 1024
        private const val TARGETING_CACHE_MS = 10 * 60 * 1000L

        /** Starts a backend serving [workspaceFile] as the workspace [workspaceKey]; close it when done. */
        @JvmStatic
        fun start(workspaceKey: String, workspaceFile: File): SurveysBackend =
            SurveysBackend(workspaceKey, workspaceFile.readText()).start()
    }
}
