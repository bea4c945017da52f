/*
 * Talks to one HTTP backend over HttpURLConnection: it registers for a bearer token, uploads a WAV
 * recording for transcription and sends the transcript back for cleanup. Each request goes through
 * open, which sets the shared timeouts, headers and the optional token. register and cleanup turn
 * any failure into null or the unchanged transcript, while transcribe maps status codes onto
 * Transcription variants. Nothing is kept between calls, and the caller holds the token.
 */
package com.taltelio.typemic.keyboard

import android.content.Context
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Raw calls to the backend: device registration, transcription,
 * cleanup. No JVM deps beyond java.net and org.json (bundled in
 * Android).
 */
object Cloud {
    /**
     * Used for both connecting and reading, so each phase of a stalled request gives up after 20
     * seconds.
     */
    private const val TIMEOUT_MS = 20_000
    /** The backend's base URL; the system property `typemic.backend` points it elsewhere. */
    private val BASE: String get() = System.getProperty("typemic.backend", "https://voice.example/api")

    /** Mints an anonymous device token, or null if the network failed. */
    fun register(ctx: Context): String? = try {
        val conn = open(ctx, "$BASE/device/register", "POST", token = null)
        conn.doOutput = true
        // The POST has an empty body; a fixed length of 0 plus closing the stream sends it before
        // responseCode is read.
        conn.setFixedLengthStreamingMode(0)
        conn.outputStream.close()
        if (conn.responseCode == 200) {
            // A missing or blank token field becomes null, just like a network failure.
            JSONObject(body(conn)).optString("token").ifBlank { null }
        } else {
            null
        }
    } catch (_: Exception) {
        null
    }

    /**
     * Sends a WAV utterance to /stt/audio/transcriptions as a
     * multipart form, with the model pinned to nova-3 and the
     * language to English.
     */
    fun transcribe(ctx: Context, token: String, wav: ByteArray): Transcription {
        return try {
            // Built from the current nanoTime, so the boundary differs from one request to the
            // next.
            val boundary = "typemic-${System.nanoTime()}"
            val body = ByteArrayOutputStream()
            fun part(text: String) = body.write(text.toByteArray(Charsets.UTF_8))
            // Each part is the boundary line, its headers, a blank line and the value, separated
            // by CRLF as multipart/form-data requires; the final boundary ends with "--".
            part("--$boundary\r\nContent-Disposition: form-data; name=\"model\"\r\n\r\nnova-3\r\n")
            part("--$boundary\r\nContent-Disposition: form-data; name=\"language\"\r\n\r\nen\r\n")
            part("--$boundary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"utterance.wav\"\r\nContent-Type: audio/wav\r\n\r\n")
            body.write(wav)
            part("\r\n--$boundary--\r\n")
            val bytes = body.toByteArray()

            val conn = open(ctx, "$BASE/stt/audio/transcriptions", "POST", token)
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            conn.doOutput = true
            // The whole body is built in memory first so its exact size can be declared and
            // streamed without the connection buffering it again.
            conn.setFixedLengthStreamingMode(bytes.size)
            conn.outputStream.use { it.write(bytes) }

            when (val code = conn.responseCode) {
                200 -> {
                    val json = JSONObject(body(conn))
                    Transcription.Text(json.optString("text", ""), json.usageOf())
                }
                // The error body is read, and usage that is missing or not valid JSON leaves usage
                // null instead of failing the call.
                429 -> Transcription.Walled(
                    usage = try { JSONObject(errorBody(conn)).usageOf() } catch (_: Exception) { null },
                )
                401 -> Transcription.DeadToken
                403 -> Transcription.SignInRequired
                else -> Transcription.Failed("HTTP $code")
            }
        } catch (e: Exception) {
            // Any exception, including a timeout or a malformed 200 reply, becomes Failed carrying
            // only the exception's class name.
            Transcription.Failed(e.javaClass.simpleName)
        }
    }

    /**
     * Cleanup of a transcript via the chat completions endpoint.
     * Returns the input unchanged on any failure.
     */
    fun cleanup(ctx: Context, token: String, transcript: String): String = try {
        // The transcript goes out as a single user message between BEGIN TRANSCRIPT and END
        // TRANSCRIPT markers, with temperature 0.
        val payload = JSONObject()
            .put("model", "typemic")
            .put("temperature", 0)
            .put("max_tokens", 2048)
            .put(
                "messages",
                JSONArray().put(
                    JSONObject()
                        .put("role", "user")
                        .put("content", "BEGIN TRANSCRIPT\n$transcript\nEND TRANSCRIPT"),
                ),
            )
        val payloadBytes = payload.toString().toByteArray(Charsets.UTF_8)
        val conn = open(ctx, "$BASE/stt/chat/completions", "POST", token)
        conn.setRequestProperty("Content-Type", "application/json")
        conn.doOutput = true
        conn.setFixedLengthStreamingMode(payloadBytes.size)
        conn.outputStream.use { it.write(payloadBytes) }
        if (conn.responseCode == 200) {
            // A reply of "BEGIN TRANSCRIPT\nHello there.\nEND TRANSCRIPT" yields "Hello there.";
            // an empty result yields the original transcript, and so does a missing choice or
            // message, through the catch below.
            JSONObject(body(conn))
                .getJSONArray("choices")
                .getJSONObject(0)
                .getJSONObject("message")
                .getString("content")
                .trim()
                .removePrefix("BEGIN TRANSCRIPT")
                .trimStart()
                .removeSuffix("END TRANSCRIPT")
                .trimEnd()
                .ifEmpty { transcript }
        } else {
            transcript
        }
    } catch (_: Exception) {
        transcript
    }

    /**
     * Gives "typemic-android/" plus the version name, using "0" when the package info cannot be
     * read or has no version name.
     */
    fun userAgent(ctx: Context): String {
        val version = try {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName
        } catch (_: Exception) {
            null
        }
        return "typemic-android/${version ?: "0"}"
    }

    /**
     * Returns null when the reply has no usage object; otherwise the object is parsed along with
     * the current now() value.
     */
    private fun JSONObject.usageOf(): Usage? =
        optJSONObject("usage")?.let { Usage.fromWire(it, now()) }

    /**
     * Only configures the request; nothing goes over the network until the output stream or the
     * response code is touched.
     */
    private fun open(ctx: Context, url: String, method: String, token: String?): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.connectTimeout = TIMEOUT_MS
        conn.readTimeout = TIMEOUT_MS
        conn.useCaches = false
        conn.setRequestProperty("User-Agent", userAgent(ctx))
        conn.setRequestProperty("Accept", "application/json")
        token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
        return conn
    }

    /**
     * HttpURLConnection's inputStream throws on error status codes, so this is only called once a
     * 200 is known.
     */
    private fun body(conn: HttpURLConnection): String =
        conn.inputStream.bufferedReader().use { it.readText() }

    private fun errorBody(conn: HttpURLConnection): String =
        (conn.errorStream ?: conn.inputStream).bufferedReader().use { it.readText() }
}
