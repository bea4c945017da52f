// Stand-in for the TypeMic voice backend (https://voice.example/api), which can't be had here: a
// small working server on a local port with the routes that Cloud calls. Speech recognition and
// the cleanup language model are what no package can do here, so the transcript is computed
// plainly from the audio: each stretch of sound between silences is one word, picked by its pitch,
// and the cleanup capitalises the transcript and ends it with a full stop.
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.TemporalAdjusters
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.sqrt
import org.json.JSONArray
import org.json.JSONObject

class VoiceBackend(port: Int = 0, private val allowance: Long = 2000) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val tokens = ConcurrentHashMap.newKeySet<String>()

    /** Words per token and week, keyed "token/weekStart". */
    private val words = ConcurrentHashMap<String, Long>()

    /** Tokens whose device must sign in before it dictates again: they get 403. */
    val signInRequired: MutableSet<String> = ConcurrentHashMap.newKeySet()

    val url: String get() = "http://127.0.0.1:${server.address.port}/api"

    init {
        server.createContext("/api/device/register") { ex ->
            val token = UUID.randomUUID().toString()
            tokens.add(token)
            reply(ex, 200, JSONObject().put("token", token))
        }
        server.createContext("/api/stt/audio/transcriptions") { ex -> authorized(ex)?.let { transcribe(ex, it) } }
        server.createContext("/api/stt/chat/completions") { ex -> authorized(ex)?.let { cleanup(ex) } }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The request's known token, or null once 401 or 403 has been sent. */
    private fun authorized(ex: HttpExchange): String? {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        when {
            token == null || token !in tokens -> reply(ex, 401, JSONObject().put("error", "unknown token"))
            token in signInRequired -> reply(ex, 403, JSONObject().put("error", "sign in required"))
            else -> return token
        }
        return null
    }

    private fun transcribe(ex: HttpExchange, token: String) {
        val week = "$token/${weekStart(0)}"
        val used = words[week] ?: 0
        if (used >= allowance) return reply(ex, 429, JSONObject().put("usage", usage(used)))
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        val body = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        val part = body.split("--$boundary").firstOrNull { "name=\"file\"" in it }
        val wav = part?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
        val heard = wav?.let { recognize(it) } ?: return reply(ex, 400, JSONObject().put("error", "no WAV file"))
        val total = used + heard.size
        words[week] = total
        reply(ex, 200, JSONObject().put("text", heard.joinToString(" ")).put("usage", usage(total)))
    }

    private fun cleanup(ex: HttpExchange) {
        val content = JSONObject(String(ex.requestBody.readBytes(), Charsets.UTF_8))
            .getJSONArray("messages").getJSONObject(0).getString("content")
        val text = content.substringAfter("BEGIN TRANSCRIPT").substringBefore("END TRANSCRIPT")
            .trim().replace(Regex("\\s+"), " ").replaceFirstChar { it.uppercaseChar() }
        val tidy = if (text.isEmpty() || text.last() in ".?!") text else "$text."
        val message = JSONObject().put("role", "assistant").put("content", "BEGIN TRANSCRIPT\n$tidy\nEND TRANSCRIPT")
        reply(ex, 200, JSONObject().put("choices", JSONArray().put(JSONObject().put("message", message))))
    }

    private fun usage(weekWords: Long) = JSONObject()
        .put("week_words", weekWords)
        .put("allowance", allowance)
        .put("unmetered", false)
        .put("trial", true)
        .put("unlock_at", if (weekWords >= allowance) weekStart(1) else JSONObject.NULL)

    private fun reply(ex: HttpExchange, code: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        private val WORDS = listOf("alpha", "bravo", "charlie", "delta", "echo", "foxtrot", "golf", "hotel")

        /** Epoch seconds of Monday 00:00 UTC, [weeks] weeks from the current one. */
        fun weekStart(weeks: Long): Long = LocalDate.now(ZoneOffset.UTC)
            .with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(weeks)
            .atStartOfDay(ZoneOffset.UTC).toEpochSecond()

        /**
         * The words of a 16-bit mono WAV, or null when it is not one: each run of loud 100 ms frames
         * is a word, chosen by its pitch (zero crossings) in 100 Hz steps.
         */
        fun recognize(wav: ByteArray): List<String>? {
            val buf = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
            if (wav.size < 44 || String(wav, 0, 4, Charsets.US_ASCII) != "RIFF") return null
            val rate = buf.getInt(24)
            var at = 12
            while (at + 8 <= wav.size && String(wav, at, 4, Charsets.US_ASCII) != "data") at += 8 + buf.getInt(at + 4)
            if (at + 8 > wav.size) return null
            val samples = ShortArray((wav.size - at - 8) / 2) { buf.getShort(at + 8 + 2 * it) }
            val heard = ArrayList<String>()
            var crossings = 0
            var voiced = 0
            for (frame in samples.indices step rate / 10) {
                val part = samples.copyOfRange(frame, minOf(frame + rate / 10, samples.size))
                val loud = sqrt(part.sumOf { it.toDouble() * it } / part.size) > 500
                if (loud) {
                    voiced += part.size
                    crossings += (1 until part.size).count { (part[it - 1] < 0) != (part[it] < 0) }
                }
                if (voiced > 0 && (!loud || frame + rate / 10 >= samples.size)) {
                    heard.add(WORDS[(crossings / 2.0 * rate / voiced / 100).toInt() % WORDS.size])
                    crossings = 0
                    voiced = 0
                }
            }
            return heard
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = VoiceBackend(port = args.firstOrNull()?.toInt() ?: 8080)
            println("voice backend at ${backend.url}; the system property typemic.backend points Cloud at it")
        }
    }
}
