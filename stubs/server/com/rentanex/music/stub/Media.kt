// Stand-in for the remote servers: generated media bodies (WAV tones for streams, PNG artwork,
// the update APK) served by the local replacement server.
package com.rentanex.music.stub

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.sin

object Media {
    private const val RATE = 8_000
    private val tones = ConcurrentHashMap<String, ByteArray>()

    /** Byte size of [track]'s tone: 44-byte header plus 16-bit mono samples for its whole length. */
    fun toneSize(track: Track) = 44 + RATE * track.seconds * 2

    /** A mono 16-bit WAV tone as long as [track], whose pitch (220–659 Hz) follows its id, with short fades. */
    fun tone(track: Track): ByteArray = tones.getOrPut(track.id) {
        val freq = 220.0 + (track.id.hashCode() and Int.MAX_VALUE) % 440
        val size = toneSize(track)
        val n = RATE * track.seconds
        val fadeSamples = RATE / 20.0 // 50 ms
        val b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(size - 8).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(n * 2)
        for (i in 0 until n) {
            val fade = minOf(1.0, i / fadeSamples, (n - i) / fadeSamples)
            b.putShort((sin(2 * PI * freq * i / RATE) * fade * 8000).toInt().toShort())
        }
        b.array()
    }

    /** A [size]² PNG: a diagonal gradient between two colours taken from [key]. */
    fun png(key: String, size: Int): ByteArray {
        val h = key.hashCode()
        val from = intArrayOf(80 + (h and 0x7f), 80 + (h shr 8 and 0x7f), 80 + (h shr 16 and 0x7f))
        val to = from.map { it / 3 }
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z ->
            for (y in 0 until size) {
                z.write(0)
                for (x in 0 until size) for (c in 0..2) z.write(from[c] + (to[c] - from[c]) * (x + y) / (2 * size))
            }
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
        chunk(out, "IDAT", raw.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val body = type.toByteArray() + data
        out.write(ByteBuffer.allocate(4).putInt(data.size).array())
        out.write(body)
        out.write(ByteBuffer.allocate(4).putInt(CRC32().apply { update(body) }.value.toInt()).array())
    }

    /** The update download: 150,000 bytes opening like a zip archive. */
    val apk: ByteArray by lazy { ByteArray(150_000).also { byteArrayOf(0x50, 0x4b, 3, 4).copyInto(it) } }
}
