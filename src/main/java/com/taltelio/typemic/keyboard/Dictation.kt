/*
 * Gates and runs a single dictation. gate checks the microphone permission and stored usage before
 * recording. run takes the recorded 16-bit PCM, wraps it as WAV, transcribes it, saves any usage
 * the server reports and cleans up the text. run always ends in either text to type or a note for
 * the user, and it updates the token and usage in Store along the way.
 */
package com.taltelio.typemic.keyboard

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.text.format.DateUtils

/**
 * The dictation pipeline: PCM → WAV → transcribe → usage
 * bookkeeping → cleanup.
 */
object Dictation {
    /** Minimum PCM length, in bytes, of an utterance. */
    const val MIN_PCM_BYTES = 9_600

    /**
     * Reason dictation cannot start right now, or null when it
     * can: the microphone permission is missing, or fresh usage
     * data says no new dictation may start.
     */
    fun gate(ctx: Context): String? {
        // The permission is checked first, so a missing microphone grant is reported even when
        // usage would also block.
        if (ctx.checkSelfPermission(Manifest.permission.RECORD_AUDIO) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return ctx.getString(R.string.typemic_no_mic)
        }
        val now = now()
        val usage = Store.usage(ctx)
        // Usage that is absent or stale never blocks here, which leaves any limit to a 429 from
        // transcribe.
        if (usage != null && usage.fresh(now) && !usage.mayStart(now)) {
            return wallMessage(ctx, usage, now)
        }
        return null
    }

    fun run(ctx: Context, pcm: ByteArray): Outcome {
        // Token: stored, or registered on first use.
        val token = Store.token(ctx)
            ?: Cloud.register(ctx)?.also { Store.setToken(ctx, it) }
            ?: return Outcome.Note(ctx.getString(R.string.typemic_lost))

        val wav = Wav.fromPcm16(pcm)
        return when (val result = Cloud.transcribe(ctx, token, wav)) {
            is Transcription.Text -> {
                // Usage is saved before the empty check, so a silent utterance still updates the
                // stored usage.
                result.usage?.let { Store.setUsage(ctx, it) }
                val transcript = result.text.trim()
                if (transcript.isEmpty()) {
                    Outcome.Note(ctx.getString(R.string.typemic_nothing_heard))
                } else {
                    // Cleanup returns the trimmed transcript itself on failure, so a cleanup
                    // failure still types text.
                    Outcome.Typed(Cloud.cleanup(ctx, token, transcript))
                }
            }
            is Transcription.Walled -> {
                result.usage?.let { Store.setUsage(ctx, it) }
                // If the 429 reply carries no usage, the last stored usage supplies the unlock
                // time.
                Outcome.Note(wallMessage(ctx, result.usage ?: Store.usage(ctx), now()))
            }
            Transcription.SignInRequired -> Outcome.Note(ctx.getString(R.string.typemic_sign_in))
            Transcription.DeadToken -> {
                // The rejected token is cleared so the next run registers a new one, while
                // SignInRequired keeps the token.
                Store.setToken(ctx, null)
                Outcome.Note(ctx.getString(R.string.typemic_sign_in))
            }
            is Transcription.Failed -> Outcome.Note(ctx.getString(R.string.typemic_lost))
        }
    }

    fun wallMessage(ctx: Context, usage: Usage?, now: Long): String {
        val unlockAt = usage?.unlockAt
        // unlockAt and now are in seconds and are scaled by 1000 for DateUtils, so unlockAt = now
        // + 7200 reads as "In 2 hours"; a past or missing unlock time gets the generic wall text.
        return if (unlockAt != null && unlockAt > now) {
            ctx.getString(
                R.string.typemic_wall_until,
                DateUtils.getRelativeTimeSpanString(
                    unlockAt * 1000, now * 1000, DateUtils.HOUR_IN_MILLIS,
                ),
            )
        } else {
            ctx.getString(R.string.typemic_wall)
        }
    }
}
