/*
 * Sends JSON requests and multipart file uploads over HttpURLConnection, using one connection per
 * call. Both paths open the connection through openConnection, which sets timeouts, disables
 * caches and adds the User-Agent. Each then writes a fixed-length body and runs checkResponseCode
 * to turn a non-2xx status into HttpException. The connection is disconnected in finally, whether
 * or not the call threw. loadUrlResponse returns the decoded body, while uploadFile streams the
 * file between a prebuilt multipart head and tail and returns nothing.
 */
package com.talsano.surveys.infrastructure.network

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.util.UUID

/**
 * Blocking HTTP over HttpURLConnection. A status outside 2xx throws [HttpException] with the error
 * body; transport failures throw IOException. Call it off the main thread.
 */
class TalsanoHttpClient @JvmOverloads constructor(
    private val connectTimeoutMs: Int = CONNECT_TIMEOUT_MS,
    private val readTimeoutMs: Int = READ_TIMEOUT_MS,
) {

    /**
     * Sends the request and returns the response body, or null when the body is empty.
     */
    @Throws(IOException::class)
    fun loadUrlResponse(request: URLRequest): String? {
        val connection = openConnection(request)
        try {
            // The method and headers must be set before the output stream is opened, since
            // HttpURLConnection rejects them once connected.
            connection.requestMethod = request.method
            connection.setRequestProperty("Accept", "application/json")
            // A null body sends no Content-Type and no output, as for a plain GET.
            request.serializedBody?.let { body ->
                val bytes = body.toByteArray(Charsets.UTF_8)
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The length is counted in UTF-8 bytes, not characters: "é" is one char but two
                // bytes, so a character count would not match the bytes written.
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            // The status is checked first so that the input stream is only read on 2xx; for other
            // codes getInputStream throws instead of yielding the error body.
            checkResponseCode(connection)
            // An empty body becomes null, which fetchWorkspace and checkBackendTargeting treat as
            // a failure.
            return connection.inputStream.use { it.readText() }.ifEmpty { null }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Posts the form fields and then the file as multipart/form-data. The response body is not
     * read.
     */
    @Throws(IOException::class)
    fun uploadFile(request: MultipartUploadRequest) {
        // A random UUID without dashes gives a boundary that the field values and file bytes are
        // unlikely to contain.
        val boundary = "TalsanoBoundary" + UUID.randomUUID().toString().replace("-", "")
        val head = buildString {
            request.fields.forEach { (name, value) ->
                append("--").append(boundary).append(CRLF)
                // Double quotes in field names become %22 so they cannot close the quoted
                // parameter early; field values are written unchanged.
                append("Content-Disposition: form-data; name=\"").append(name.escapeQuotes()).append('"').append(CRLF)
                append(CRLF).append(value).append(CRLF)
            }
            append("--").append(boundary).append(CRLF)
            append("Content-Disposition: form-data; name=\"file\"; filename=\"")
                .append(request.fileName.escapeQuotes()).append('"').append(CRLF)
            append("Content-Type: ").append(request.contentType).append(CRLF)
            // This blank line ends the file part's headers, so the file bytes follow directly
            // after head.
            append(CRLF)
        }.toByteArray(Charsets.UTF_8)
        // The tail ends the file part with CRLF and then writes the closing "--boundary--" line.
        val tail = "$CRLF--$boundary--$CRLF".toByteArray(Charsets.UTF_8)

        val connection = openConnection(URLRequest(request.url, "POST", null))
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            // The fixed length is head bytes plus the declared file length plus tail bytes, e.g.
            // 180 + 1000 + 50 = 1230. The body therefore streams without buffering, and
            // copyExactly must write exactly contentLength file bytes to match.
            connection.setFixedLengthStreamingMode(head.size + request.contentLength + tail.size)
            connection.outputStream.use { output ->
                output.write(head)
                // The file stream is opened only once the connection's output is ready, and it is
                // closed right after the copy.
                request.openStream().use { input -> copyExactly(input, output, request.contentLength) }
                output.write(tail)
            }
            checkResponseCode(connection)
            // Reads past the response body to discard it before disconnecting.
            connection.inputStream.use { it.skip(Long.MAX_VALUE) }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Does not apply the request's method or body; the callers set those on the returned
     * connection.
     */
    private fun openConnection(request: URLRequest): HttpURLConnection {
        val connection = request.url.toURL().openConnection() as HttpURLConnection
        connection.connectTimeout = connectTimeoutMs
        connection.readTimeout = readTimeoutMs
        connection.useCaches = false
        connection.setRequestProperty("User-Agent", UserAgentBuilder.build())
        return connection
    }

    private fun checkResponseCode(connection: HttpURLConnection) {
        // Reading responseCode sends the request if it has not gone yet and blocks until the
        // status arrives.
        val responseCode = connection.responseCode
        if (responseCode !in 200..299) {
            // Reading the error body is best effort: errorStream may be null, and a failed read
            // gives null, so the status code still reaches HttpException.
            val errorBody = try {
                connection.errorStream?.use { it.readText() }
            } catch (e: IOException) {
                null
            }
            throw HttpException(responseCode, errorBody)
        }
    }

    /**
     * The declared length is the fixed length of the request, so a file that changed size since it
     * was declared fails the upload instead of sending a broken body.
     */
    private fun copyExactly(input: InputStream, output: OutputStream, length: Long) {
        val buffer = ByteArray(BUFFER_SIZE)
        var remaining = length
        while (remaining > 0) {
            // Each read is capped at min(buffer size, remaining), so a longer file is never copied
            // past its declared length. For example, 10000 bytes are read as 8192 and then at most
            // 1808.
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
            if (read < 0) throw IOException("File ended $remaining bytes before its declared length")
            output.write(buffer, 0, read)
            remaining -= read
        }
        // One extra read probes for leftover bytes; any byte there means the file grew after its
        // length was declared.
        if (input.read() >= 0) throw IOException("File is longer than its declared length")
    }

    private fun InputStream.readText(): String = readBytes().toString(Charsets.UTF_8)

    private fun String.escapeQuotes(): String = replace("\"", "%22")

    private companion object {
        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 30_000
        const val BUFFER_SIZE = 8 * 1024
        const val CRLF = "\r\n"
    }
}
