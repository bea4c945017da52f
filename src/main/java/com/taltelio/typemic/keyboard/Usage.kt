package com.taltelio.typemic.keyboard

import org.json.JSONObject

/**
 * Weekly word-usage verdict. It is re-evaluated locally against the clock via [mayStart], so an
 * elapsed lock period unlocks by itself.
 */
data class Usage(
    val weekWords: Long,
    val allowance: Long,
    val unmetered: Boolean,
    val trial: Boolean,
    val unlockAt: Long?,
    val fetchedSecs: Long,
) {
    fun mayStart(now: Long): Boolean {
        if (unmetered) return true
        // At or over the allowance, starting is allowed only once unlockAt has passed; with no
        // unlockAt it stays locked. For example, 2000 of 2000 words with a null unlockAt gives
        // false.
        return if (weekWords >= allowance) unlockAt != null && now >= unlockAt else true
    }

    /**
     * Clamped at zero, so 2100 words against an allowance of 2000 gives 0, not -100.
     */
    fun remaining(): Long = (allowance - weekWords).coerceAtLeast(0L)

    /** Whether the verdict was fetched within [FRESH_SECS] of [now]. */
    fun fresh(now: Long): Boolean = now - fetchedSecs <= FRESH_SECS

    fun toJson(): String =
        JSONObject()
            .put("week_words", weekWords)
            .put("allowance", allowance)
            .put("unmetered", unmetered)
            .put("trial", trial)
            .put("unlock_at", unlockAt ?: JSONObject.NULL)
            .put("fetched_secs", fetchedSecs)
            .toString()

    /** Map form; word counts as Int, timestamps as Double. */
    fun toMap(): Map<String, Any?> = mapOf(
        "week_words" to weekWords.toInt(),
        "allowance" to allowance.toInt(),
        "unmetered" to unmetered,
        "trial" to trial,
        "unlock_at" to unlockAt?.toDouble(),
        "fetched_secs" to fetchedSecs.toDouble(),
    )

    companion object {
        /** Maximum age, in seconds, of a verdict that still counts as fresh. */
        const val FRESH_SECS: Long = 24 * 60 * 60

        fun fromStored(json: String): Usage? = try {
            // Passing null keeps the stored fetched_secs rather than the current time. Any parse
            // failure yields null, not an exception.
            fromWire(JSONObject(json), null)
        } catch (_: Exception) {
            null
        }

        /**
         * Parse a `usage` JSON object. `null` if either count is missing.
         */
        fun fromWire(o: JSONObject, now: Long?): Usage? {
            // isNull is true for an absent key and for an explicit JSON null alike.
            if (o.isNull("week_words") || o.isNull("allowance")) return null
            return Usage(
                weekWords = o.getLong("week_words"),
                allowance = o.getLong("allowance"),
                unmetered = o.optBoolean("unmetered", false),
                trial = o.optBoolean("trial", false),
                unlockAt = if (o.isNull("unlock_at")) null else o.getLong("unlock_at"),
                fetchedSecs = now ?: o.optLong("fetched_secs", 0L),
            )
        }
    }
}
