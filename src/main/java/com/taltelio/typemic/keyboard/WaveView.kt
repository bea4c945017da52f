/*
 * Draws a round mic button whose fill colour and contents follow `mode`: a bitmap inside a
 * hairline ring when idle, a row of level bars when listening, and three pulsing dots when
 * working. Callers set `mode` and, while listening, feed levels through `push`, which shifts a
 * seven-slot history and requests a redraw. Only the working state schedules its own next frame;
 * the other states redraw only when `mode` or the levels change.
 */
package com.taltelio.typemic.keyboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import kotlin.math.abs

/**
 * Circular mic button with three states.
 * idle — the brand mark inside a thin hairline ring.
 * listening — level bars driven by `push(level)`.
 * working — a three-dot pulse.
 */
class WaveView(context: Context) : View(context) {

    enum class Mode { IDLE, LISTENING, WORKING }

    var mode: Mode = Mode.IDLE
        set(value) {
            field = value
            // Clearing the history means the next listening session starts with flat bars instead
            // of stale ones.
            if (value != Mode.LISTENING) levels.fill(0f)
            invalidate()
        }

    /**
     * Level history, oldest first; the last slot holds the newest value.
     */
    private val levels = FloatArray(7)

    /** Brand mark drawn in the idle state; null if the resource cannot be decoded. */
    private val mark: Bitmap? =
        BitmapFactory.decodeResource(resources, R.drawable.typemic_mark)

    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = 0x2EFFFFFF // translucent white hairline
    }
    private val bar = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = 0xFFE2EEFC.toInt()
    }
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0xFF0B1220.toInt()
    }

    fun push(level: Float) {
        // Shifts every entry one slot left and drops the oldest, so [a,b,c,d,e,f,g] becomes
        // [b,c,d,e,f,g,level].
        System.arraycopy(levels, 1, levels, 0, levels.size - 1)
        levels[levels.size - 1] = level
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = minOf(cx, cy)
        fill.color = when (mode) {
            Mode.IDLE -> 0xFF0E1728.toInt()
            Mode.LISTENING -> 0xFFFF4530.toInt()
            Mode.WORKING -> 0xFF8DD8F8.toInt()
        }
        canvas.drawCircle(cx, cy, radius, fill)
        ring.strokeWidth = radius * 0.06f
        if (mode == Mode.IDLE) {
            // Insetting by half the stroke width keeps the ring's stroke inside the filled
            // circle's edge.
            canvas.drawCircle(cx, cy, radius - ring.strokeWidth / 2f, ring)
        }
        when (mode) {
            Mode.IDLE -> mark?.let { m ->
                val s = radius * 1.3f / 2f
                markRect.set(cx - s, cy - s, cx + s, cy + s)
                canvas.drawBitmap(m, null, markRect, markPaint)
            }
            Mode.LISTENING -> {
                // One vertical bar per recent level, centred horizontally.
                val step = radius * 0.20f
                bar.strokeWidth = radius * 0.11f
                // The first bar sits three steps left of centre, so the seven bars are symmetric
                // about `cx`.
                var x = cx - step * (levels.size - 1) / 2f
                for (level in levels) {
                    // A level of 0 gives a 0.22-radius stub, and a level of 1 gives 1.27 radii,
                    // which fits inside the 2-radius diameter.
                    val h = radius * 0.22f + level * radius * 1.05f
                    canvas.drawLine(x, cy - h / 2f, x, cy + h / 2f, bar)
                    x += step
                }
            }
            Mode.WORKING -> {
                // Three dots with staggered triangle-wave brightness.
                val t = (System.currentTimeMillis() % 900) / 900f
                for (i in 0 until 3) {
                    // The dots are offset by thirds of the 900 ms cycle. Alpha peaks at 255 when
                    // phase is 0.5 and drops to about 89 at phase 0 or 1.
                    val phase = ((i / 3f) + t) % 1f
                    dot.alpha = (255 * (0.35f + 0.65f * (1f - abs(phase * 2f - 1f)))).toInt()
                    canvas.drawCircle(cx + (i - 1) * radius * 0.5f, cy, radius * 0.13f, dot)
                }
                // Only the working state animates continuously.
                postInvalidateOnAnimation()
            }
        }
    }

    /**
     * These are reused on every idle frame, so drawing allocates no new objects.
     */
    private val markPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val markRect = RectF()
}
