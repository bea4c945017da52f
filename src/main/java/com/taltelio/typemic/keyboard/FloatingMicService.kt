/*
 * Runs the floating mic as an accessibility service. On connect it adds a 56 dp WaveView overlay
 * at the end edge, and taps move it through IDLE, LISTENING and WORKING. While LISTENING, a
 * background thread reads 16 kHz mono PCM16 into a shared buffer and posts each chunk's level to
 * the view. The second tap clears recorder, which ends that loop, and passes the bytes to
 * Dictation.run on another thread. The outcome comes back on the main looper: Typed text is
 * spliced into the focused editable node, and a Note becomes a toast. Only after that does the
 * button return to IDLE.
 */
package com.taltelio.typemic.keyboard

import android.accessibilityservice.AccessibilityService
import android.graphics.PixelFormat
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast
import java.io.ByteArrayOutputStream
import kotlin.concurrent.thread
import kotlin.math.abs

/**
 * The floating mic: an accessibility service that floats a [WaveView] over other apps. A tap
 * records speech, a second tap sends it through [Dictation] and types the text into the focused
 * editable field.
 */
class FloatingMicService : AccessibilityService() {
    private val main = Handler(Looper.getMainLooper())
    private var button: WaveView? = null
    /** The recording under way; the reading thread stops once this no longer holds its recorder. */
    @Volatile private var recorder: AudioRecord? = null
    /**
     * Holds the latest recording. listen replaces it with a fresh stream, and stop snapshots it
     * under its lock while the reading thread may still be writing.
     */
    private var pcm = ByteArrayOutputStream()

    override fun onServiceConnected() {
        val view = WaveView(this).apply { setOnClickListener { tap(this) } }
        val size = (56 * resources.displayMetrics.density).toInt()
        // FLAG_NOT_FOCUSABLE leaves input focus with the window below, so the field being dictated
        // into stays focused.
        val params = WindowManager.LayoutParams(
            size, size, WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT,
        ).apply { gravity = Gravity.END or Gravity.CENTER_VERTICAL }
        windowManager.addView(view, params)
        button = view
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}

    override fun onDestroy() {
        // Clearing recorder ends any reading loop, which then releases its own AudioRecord.
        recorder = null
        button?.let { windowManager.removeView(it) }
        super.onDestroy()
    }

    private val windowManager get() = getSystemService(WINDOW_SERVICE) as WindowManager

    private fun tap(view: WaveView) {
        when (view.mode) {
            WaveView.Mode.IDLE -> listen(view)
            WaveView.Mode.LISTENING -> stop(view)
            WaveView.Mode.WORKING -> Unit
        }
    }

    private fun listen(view: WaveView) {
        // gate returns a message when dictation may not start, such as a missing mic permission or
        // a used-up week, and null otherwise.
        Dictation.gate(this)?.let { return note(it) }
        if (focusedField(rootInActiveWindow) == null) return note(getString(R.string.typemic_no_field))
        val size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val rec = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
                .apply { startRecording() }
        } catch (_: Exception) {
            null
        }
        // A constructor that throws gives null, and a recorder that did not reach RECORDING is
        // released; both end in the mic-busy note.
        if (rec?.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            rec?.release()
            return note(getString(R.string.typemic_mic_busy))
        }
        val out = ByteArrayOutputStream().also { pcm = it }
        // Set only once recording has started. The identity check below means that a later
        // recording, or null from stop or onDestroy, ends this loop.
        recorder = rec
        view.mode = WaveView.Mode.LISTENING
        thread {
            val chunk = ByteArray(size)
            while (recorder === rec) {
                val n = rec.read(chunk, 0, chunk.size)
                if (n <= 0) continue
                synchronized(out) { out.write(chunk, 0, n) }
                // The level is the chunk's peak sample, 0..1.
                var peak = 0
                // Samples are little-endian: low byte first, sign from the high byte. The bytes
                // 0x00, 0x80 give -32768, so peak 32768 and level 1.0. An odd trailing byte is
                // skipped.
                for (i in 0 until n - 1 step 2) {
                    peak = maxOf(peak, abs(((chunk[i + 1].toInt() shl 8) or (chunk[i].toInt() and 0xFF)).toShort().toInt()))
                }
                main.post { if (view.mode == WaveView.Mode.LISTENING) view.push(peak / 32768f) }
            }
            // Released on this thread after the loop, so stop and onDestroy never release a
            // recorder that is still being read.
            rec.release()
        }
    }

    private fun stop(view: WaveView) {
        recorder = null
        val bytes = synchronized(pcm) { pcm.toByteArray() }
        // Recordings shorter than MIN_PCM_BYTES return to IDLE with the nothing-heard note and
        // never reach Dictation.run.
        if (bytes.size < Dictation.MIN_PCM_BYTES) {
            view.mode = WaveView.Mode.IDLE
            return note(getString(R.string.typemic_nothing_heard))
        }
        view.mode = WaveView.Mode.WORKING
        thread {
            val outcome = Dictation.run(this, bytes)
            main.post {
                when (outcome) {
                    is Outcome.Typed -> type(outcome.text)
                    is Outcome.Note -> note(outcome.message)
                }
                view.mode = WaveView.Mode.IDLE
            }
        }
    }

    /** Puts [text] into the focused editable field at its cursor, replacing any selection. */
    private fun type(text: String) {
        val field = focusedField(rootInActiveWindow) ?: return note(getString(R.string.typemic_no_field))
        val old = field.text?.toString() ?: ""
        // An out-of-range start falls back to the end, and an end before start or past the text
        // collapses to start. For example, "Hi there" with the cursor at 3 and text "Echo."
        // becomes "Hi Echo.there".
        val start = field.textSelectionStart.takeIf { it in 0..old.length } ?: old.length
        val end = field.textSelectionEnd.takeIf { it in start..old.length } ?: start
        val args = Bundle().apply {
            putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, old.substring(0, start) + text + old.substring(end))
        }
        field.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args)
    }

    private fun focusedField(node: AccessibilityNodeInfo?): AccessibilityNodeInfo? {
        // Searches depth-first with children in order and returns the first node that is both
        // focused and editable. A null child yields null, so that branch is skipped.
        if (node == null || node.isFocused && node.isEditable) return node
        return (0 until node.childCount).firstNotNullOfOrNull { focusedField(node.getChild(it)) }
    }

    private fun note(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    private companion object {
        /** 16 kHz mono PCM16, what [Wav.fromPcm16] expects. */
        const val RATE = 16000
    }
}
