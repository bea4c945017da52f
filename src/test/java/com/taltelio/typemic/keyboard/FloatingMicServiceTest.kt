/*
 * Drives FloatingMicService in Robolectric as a user would. connect adds the overlay and takes its
 * single WaveView. ShadowAudioRecord feeds a continuous 450 Hz tone at real-time pace. tapTap
 * clicks, waits and clicks again, then pumps the main looper until the button is back at IDLE, so
 * the background threads' posts can run. Fields are AccessibilityNodeInfo trees set as the active
 * window's root. Results are read from the field's performed actions or from the latest toast.
 */
package com.taltelio.typemic.keyboard

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.WindowManager
import android.view.accessibility.AccessibilityNodeInfo
import backend.VoiceBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers

/** The floating mic, bound as Android binds an enabled accessibility service. */
@RunWith(RobolectricTestRunner::class)
class FloatingMicServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = VoiceBackend()
    /**
     * JUnit makes a new instance per test, so each test binds its own service.
     */
    private val service = Robolectric.buildService(FloatingMicService::class.java).create().bind().get()
    private lateinit var button: WaveView

    @Before
    fun connect() {
        System.setProperty("typemic.backend", backend.url)
        ReflectionHelpers.callInstanceMethod<Unit>(service, "onServiceConnected")
        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        // single fails unless connecting added exactly one view.
        button = windows.views.single() as WaveView
        // The microphone hears a steady 450 Hz sound, in real time.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var at = 0

            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Sleeps as long as the bytes would last at 32 bytes per ms, so a 1000 ms listen
                // yields about a second of audio.
                Thread.sleep(sizeInBytes / 32L)
                DictationTest.tone(450, sizeInBytes / 32, at).copyInto(audioData, offsetInBytes)
                // at counts samples, two bytes each, so the next chunk continues the tone's phase.
                at += sizeInBytes / 2
                return sizeInBytes
            }
        })
    }

    @After
    fun stop() = backend.stop()

    /** A focused editable field holding [text] with the cursor at [cursor], in the active window. */
    private fun field(text: String, cursor: Int): AccessibilityNodeInfo {
        val field = AccessibilityNodeInfo.obtain().apply {
            isEditable = true
            isFocused = true
            this.text = text
            setTextSelection(cursor, cursor)
        }
        // The field sits under a root, so focusedField has to search for it.
        val root = AccessibilityNodeInfo.obtain().also { shadowOf(it).addChild(field) }
        shadowOf(service).setRootInActiveWindow(root)
        return field
    }

    private fun tapTap(listenMs: Long) {
        button.performClick()
        Thread.sleep(listenMs)
        button.performClick()
        // Waits up to 10 s. Without idling the main looper, the posted outcome and the IDLE reset
        // would never run.
        val until = System.currentTimeMillis() + 10_000
        while (button.mode != WaveView.Mode.IDLE && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(WaveView.Mode.IDLE, button.mode)
    }

    @Test
    fun tapTapTypesTheTranscriptAtTheCursor() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val field = field("Hi there", 3)
        // One second of 450 Hz is one loud run, heard as echo and cleaned to "Echo.". It goes in
        // at cursor 3.
        tapTap(1000)
        // single requires exactly one action on the field.
        val set = shadowOf(field).performedActionsWithArgs.single()
        assertEquals(AccessibilityNodeInfo.ACTION_SET_TEXT, set.first)
        assertEquals("Hi Echo.there", set.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString())
    }

    @Test
    fun tapNotesWhatStopsIt() {
        // RECORD_AUDIO is not granted yet, so the gate's no-mic note shows.
        button.performClick()
        assertEquals(app.getString(R.string.typemic_no_mic), ShadowToast.getTextOfLatestToast())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With the mic granted but no field in the active window, listen refuses before recording.
        button.performClick()
        assertEquals(app.getString(R.string.typemic_no_field), ShadowToast.getTextOfLatestToast())
        assertEquals(WaveView.Mode.IDLE, button.mode)
        field("", 0)
        // Stopping at once leaves fewer than MIN_PCM_BYTES, which gives nothing heard.
        tapTap(0)
        assertEquals(app.getString(R.string.typemic_nothing_heard), ShadowToast.getTextOfLatestToast())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun waveViewDrawsItsStatesAndTheMarkWhenIdle() {
        val view = WaveView(app).apply { layout(0, 0, 100, 100) }
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        // Each mode is drawn once after a level push, so every drawing branch runs.
        for (mode in WaveView.Mode.values()) {
            view.mode = mode
            view.push(0.5f)
            view.draw(Canvas(bitmap))
        }
        view.mode = WaveView.Mode.IDLE
        view.draw(Canvas(bitmap))
        // The centre pixel of the idle drawing must be exactly this ARGB value, so any change to
        // the idle mark's colour or place shows here.
        assertEquals(0xFFE2EEFC.toInt(), bitmap.getPixel(50, 50))
    }
}
