package com.taltelio.typemic.keyboard

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Wraps raw little-endian PCM16 mono into a minimal RIFF/WAVE container.
 */
internal object Wav {
    /**
     * The header describes 16-bit mono at sampleRate, so pcm must already be in that form; nothing
     * is converted.
     */
    fun fromPcm16(pcm: ByteArray, sampleRate: Int = 16000): ByteArray {
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray(Charsets.US_ASCII))
        // RIFF size counts everything after this field: 36 more header bytes plus the data. For
        // example, 32000 PCM bytes gives 32036.
        header.putInt(36 + pcm.size)
        header.put("WAVE".toByteArray(Charsets.US_ASCII))
        header.put("fmt ".toByteArray(Charsets.US_ASCII))
        header.putInt(16)                 // PCM fmt chunk size
        header.putShort(1.toShort())      // audio format: PCM
        header.putShort(1.toShort())      // channels: mono
        header.putInt(sampleRate)
        header.putInt(sampleRate * 2)     // byte rate: sampleRate * channels * bytes/sample
        header.putShort(2.toShort())      // block align: channels * bytes/sample
        header.putShort(16.toShort())     // bits per sample
        header.put("data".toByteArray(Charsets.US_ASCII))
        header.putInt(pcm.size)
        return header.array() + pcm
    }
}
