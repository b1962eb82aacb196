package app.alvovel.ingest

import java.io.FilterInputStream
import java.io.InputStream
import java.util.ArrayList

/**
 * Re-emits the source chunk by chunk (bounded read-ahead, never the entire
 * document) as well-formed UTF-8: every byte of a malformed or truncated
 * multi-byte sequence becomes one U+FFFD (EF BF BD), and raw ASCII control
 * characters (0x00-0x1F other than TAB/LF/CR) are dropped. A sequence split
 * across two chunks is held back until the next chunk completes it.
 * [chunkSize] is the read-ahead granularity.
 */
class SanitizingInputStream(source: InputStream, private val chunkSize: Int = 65536) :
    FilterInputStream(source) {

    /**
     * Pending output bytes; [outOffset] is the next byte to hand out.
     */
    private var out = ByteArray(0)
    private var outOffset = 0

    // Input still to be scrubbed; between refills, the raw bytes of an
    // incomplete multi-byte sequence at the end of the most recent chunk.
    private var carry = ByteArray(0)
    private var sourceEof = false
    /**
     * Kept across refills so a run that straddles a chunk boundary is counted once.
     */
    private var inScrubRun = false

    /**
     * Number of runs of consecutive scrubbed bytes seen so far (a run counts
     * once, however many bytes it spanned).
     */
    var scrubbedRunCount = 0
        private set

    override fun read(): Int {
        if (!ensureOutput()) return -1
        // Masking keeps a 0xFF byte from reading as -1, which would mean end of stream.
        val b = out[outOffset++].toInt() and 0xFF
        compactIfDrained()
        return b
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len == 0) return 0
        if (!ensureOutput()) return -1
        val n = minOf(len, out.size - outOffset)
        System.arraycopy(out, outOffset, b, off, n)
        outOffset += n
        compactIfDrained()
        return n
    }

    // Exact: nothing further is read without a read() call.
    override fun available(): Int = out.size - outOffset

    override fun markSupported(): Boolean = false

    private fun ensureOutput(): Boolean {
        // This loops because a refill can yield no output, for example when a chunk was all
        // control characters or only a held tail.
        while (outOffset >= out.size) {
            if (sourceEof) {
                if (carry.isNotEmpty()) {
                    // A sequence truncated by EOF: its bytes are undecodable.
                    scrub(holdIncompleteTail = false)
                    // If the final scrub yields nothing, the stream ends.
                    if (outOffset < out.size) return true
                }
                return false
            }
            refill()
        }
        return true
    }

    private fun compactIfDrained() {
        // Drained chunks become garbage rather than being copied down.
        if (outOffset >= out.size) {
            out = ByteArray(0)
            outOffset = 0
        }
    }

    private fun refill() {
        val chunk = ByteArray(chunkSize)
        val read = `in`.read(chunk, 0, chunk.size)
        if (read <= 0) {
            // A read of 0 is treated as end of stream, like -1.
            sourceEof = true
            return
        }
        // The held tail goes in front of the new bytes so a split sequence is decoded whole.
        carry = if (carry.isEmpty()) chunk.copyOf(read) else carry + chunk.copyOf(read)
        // Bytes that might complete a sequence with the next chunk are held.
        scrub(holdIncompleteTail = true)
    }

    /**
     * Rebuilds the pending output from the remainder of [out] plus a scrub
     * of [carry]. [holdIncompleteTail] holds bytes that could still complete
     * a sequence in a later chunk; everything else is either replaced, dropped
     * or copied through unchanged. [inScrubRun] carries run membership across
     * refills.
     */
    private fun scrub(holdIncompleteTail: Boolean) {
        val input = carry
        val keep = ArrayList<Byte>(out.size - outOffset + input.size)
        (outOffset until out.size).forEach { keep.add(out[it]) }
        var index = 0

        while (index < input.size) {
            val byte = input[index].toInt() and 0xFF
            when {
                byte < 0x80 -> {
                    if (byte < 0x20 && byte !in intArrayOf(0x09, 0x0A, 0x0D)) {
                        // Raw control characters are dropped.
                        noteScrub()
                    } else {
                        keep.add(byte.toByte())
                        inScrubRun = false
                    }
                    index++
                }
                else -> {
                    val sequenceLength = when {
                        byte and 0xE0 == 0xC0 -> 2
                        byte and 0xF0 == 0xE0 -> 3
                        byte and 0xF8 == 0xF0 -> 4
                        else -> 0 // stray continuation byte or invalid lead
                    }
                    if (sequenceLength == 0) {
                        emitReplacement(keep)
                        index++
                        continue
                    }
                    // Holding stops the scan, and everything from this lead byte on stays in
                    // [carry].
                    if (index + sequenceLength > input.size) {
                        // The sequence runs past the buffer: hold it for a
                        // later chunk to complete (at EOF the leftover scrub
                        // treats it as truncated).
                        if (holdIncompleteTail) break
                        // Only the lead byte is replaced here. Its continuation bytes then each
                        // become a replacement of their own, so a trailing E2 82 at EOF yields two
                        // U+FFFD.
                        emitReplacement(keep)
                        index++
                        continue
                    }
                    if (isValidUtf8Sequence(input, index, sequenceLength)) {
                        for (offset in 0 until sequenceLength) keep.add(input[index + offset])
                        inScrubRun = false
                        index += sequenceLength
                    } else {
                        emitReplacement(keep)
                        index++
                    }
                }
            }
        }
        // Empty here unless the scan broke off at a held tail.
        carry = if (index >= input.size) ByteArray(0) else input.copyOfRange(index, input.size)
        out = ByteArray(keep.size) { keep[it] }
        outOffset = 0
    }

    private fun emitReplacement(keep: ArrayList<Byte>) {
        keep.add(0xEF.toByte())
        keep.add(0xBF.toByte())
        keep.add(0xBD.toByte())
        noteScrub()
    }

    // Counts a new run only on its first scrubbed byte.
    private fun noteScrub() {
        if (!inScrubRun) {
            scrubbedRunCount++
            inScrubRun = true
        }
    }

    /** Overlong encodings, surrogate code points and values above U+10FFFF fail here. */
    private fun isValidUtf8Sequence(bytes: ByteArray, start: Int, length: Int): Boolean {
        val first = bytes[start].toInt() and 0xFF
        fun continuation(offset: Int): Boolean = isCont(bytes[start + offset])
        return when (length) {
            // Leads C0 and C1 could only encode overlong forms of ASCII.
            2 -> first >= 0xC2 && continuation(1)
            3 -> {
                val second = bytes[start + 1].toInt() and 0xFF
                // After an invalid sequence only its lead is consumed. E0 80 80 therefore becomes
                // three U+FFFD, one per byte.
                continuation(2) && when (first) {
                    // Below A0 would be an overlong encoding of a value under U+0800.
                    0xE0 -> second in 0xA0..0xBF
                    // Limiting the second byte to 9F excludes the surrogates U+D800 to U+DFFF.
                    0xED -> second in 0x80..0x9F
                    else -> continuation(1)
                }
            }
            4 -> {
                val second = bytes[start + 1].toInt() and 0xFF
                continuation(2) && continuation(3) && when (first) {
                    // Below 90 would be an overlong encoding of a value under U+10000.
                    0xF0 -> second in 0x90..0xBF
                    // Limiting the second byte to 8F caps the value at U+10FFFF. Leads F5 to F7
                    // fall to the false branch.
                    0xF4 -> second in 0x80..0x8F
                    in 0xF1..0xF3 -> continuation(1)
                    else -> false
                }
            }
            else -> false
        }
    }

    private fun isCont(b: Byte) = (b.toInt() and 0xC0) == 0x80
}
