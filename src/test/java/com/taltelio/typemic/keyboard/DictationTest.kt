/*
 * Exercises Dictation.gate and Dictation.run in Robolectric against VoiceBackend on a local port,
 * reached through the typemic.backend property. The backend turns each loud stretch of audio into
 * one word chosen by pitch, so SPEECH is two words. With an allowance of 3, a third run goes past
 * the limit. Store state lives in the test application, so the token and usage from one run are
 * seen by the next.
 */
package com.taltelio.typemic.keyboard

import android.Manifest
import android.app.Application
import org.robolectric.RuntimeEnvironment
import backend.VoiceBackend
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The gate and the run against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class DictationTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * With allowance 3, two SPEECH runs bring the week to 4 words, so the third run gets 429.
     */
    private val backend = VoiceBackend(allowance = 3)

    @Before
    fun pointAtBackend() {
        System.setProperty("typemic.backend", backend.url)
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Usage with an allowance of 2000. fetched defaults to now, which the gate counts as fresh.
     */
    private fun usage(words: Long, unmetered: Boolean = false, unlockAt: Long? = null, fetched: Long = now()) =
        Usage(words, 2000, unmetered, false, unlockAt, fetched)

    @Test
    fun gateNeedsTheMicAndBlocksOnlyOnFreshUsageThatSaysNo() {
        assertEquals(ctx.getString(R.string.typemic_no_mic), Dictation.gate(ctx))
        shadowOf(ctx).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertNull(Dictation.gate(ctx))
        Store.setUsage(ctx, usage(2000))
        assertEquals(ctx.getString(R.string.typemic_wall), Dictation.gate(ctx))
        Store.setUsage(ctx, usage(2000, unlockAt = now() + 7200))
        // An unlockAt two hours ahead puts the wait into the message.
        assertEquals("Weekly words used up. In 2 hours you can dictate again.", Dictation.gate(ctx))
        // Usage fetched twice FRESH_SECS ago is stale, so the gate returns null despite 2000 of
        // 2000.
        Store.setUsage(ctx, usage(2000, fetched = now() - 2 * Usage.FRESH_SECS))
        assertNull(Dictation.gate(ctx))
        Store.setUsage(ctx, usage(2000, unmetered = true))
        assertNull(Dictation.gate(ctx))
    }

    @Test
    fun runRegistersOnceAndTypesTheCleanedTranscript() {
        // With no token stored, run registers first. The 450 Hz part is heard as echo and the 250
        // Hz part as charlie, and the cleanup capitalises the text and adds a full stop.
        assertEquals(Outcome.Typed("Echo charlie."), Dictation.run(ctx, SPEECH))
        val token = Store.token(ctx)
        assertNotNull(token)
        assertEquals(2L, Store.usage(ctx)!!.weekWords)
        // 16000 zero bytes is half a second of silence: nothing heard, the token kept and usage
        // still at 2.
        assertEquals(Outcome.Note(ctx.getString(R.string.typemic_nothing_heard)), Dictation.run(ctx, ByteArray(16000)))
        assertEquals(token, Store.token(ctx))
        assertEquals(2L, Store.usage(ctx)!!.weekWords)
    }

    @Test
    fun runPastTheAllowanceGivesTheWallWithItsUnlockTime() {
        Dictation.run(ctx, SPEECH)
        Dictation.run(ctx, SPEECH)
        // The third run finds 4 words used against 3, so the backend answers 429 with unlock_at
        // next Monday.
        val wall = Dictation.run(ctx, SPEECH) as Outcome.Note
        assertEquals(Dictation.wallMessage(ctx, Store.usage(ctx), now()), wall.message)
        assertEquals(VoiceBackend.weekStart(1), Store.usage(ctx)!!.unlockAt)
        assertNotEquals(ctx.getString(R.string.typemic_wall), wall.message)
    }

    @Test
    fun deadTokenIsClearedAndSignInRequiredIsNoted() {
        val signIn = Outcome.Note(ctx.getString(R.string.typemic_sign_in))
        // A token the backend never issued gets 401, so run clears it and shows the sign-in note.
        // The next run registers again.
        Store.setToken(ctx, "unknown")
        assertEquals(signIn, Dictation.run(ctx, SPEECH))
        assertNull(Store.token(ctx))
        assertEquals(Outcome.Typed("Echo charlie."), Dictation.run(ctx, SPEECH))
        // A 403 also gives the sign-in note but keeps the token.
        backend.signInRequired.add(Store.token(ctx)!!)
        assertEquals(signIn, Dictation.run(ctx, SPEECH))
        assertNotNull(Store.token(ctx))
    }

    @Test
    fun noBackendGivesTheLostNote() {
        // With the server stopped, run gives the lost note both when it must register and when a
        // token is stored.
        backend.stop()
        val lost = Outcome.Note(ctx.getString(R.string.typemic_lost))
        assertEquals(lost, Dictation.run(ctx, SPEECH))
        Store.setToken(ctx, "kept")
        assertEquals(lost, Dictation.run(ctx, SPEECH))
    }

    companion object {
        /** [ms] of a [hz] tone, or silence at 0 Hz, as 16 kHz mono PCM16. */
        fun tone(hz: Int, ms: Int, from: Int = 0): ByteArray {
            // Each millisecond is 16 samples of 2 bytes, so 300 ms is 9600 bytes. Amplitude 8000
            // is well above the backend's loudness cut of 500 RMS.
            val pcm = ByteBuffer.allocate(32 * ms).order(ByteOrder.LITTLE_ENDIAN)
            // from offsets the phase, so that chunks made one after another form a single unbroken
            // wave.
            repeat(16 * ms) { pcm.putShort((8000 * sin(2 * PI * hz * (from + it) / 16000)).toInt().toShort()) }
            return pcm.array()
        }

        /** Two words: a 450 Hz sound, a pause, a 250 Hz sound. */
        val SPEECH = tone(450, 300) + tone(0, 200) + tone(250, 300)
    }
}
