package app.alvovel.ingest

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.zip.ZipInputStream

/** Reads the whole stream, failing once more than [cap] bytes have been read. */
private fun InputStream.readAllCapped(cap: Long): ByteArray {
    val output = ByteArrayOutputStream(64 * 1024)
    val chunk = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        val read = read(chunk)
        if (read < 0) break
        total += read
        // The byte count is checked before writing, so the buffer never holds more than [cap]
        // bytes. Going over throws IllegalStateException.
        check(total <= cap) { "Input exceeds $cap bytes" }
        output.write(chunk, 0, read)
    }
    return output.toByteArray()
}

/** Reads the current zip entry, or returns null once it inflates past [cap] bytes. */
private fun ZipInputStream.readEntryCapped(cap: Long): ByteArray? {
    val output = ByteArrayOutputStream(64 * 1024)
    val chunk = ByteArray(64 * 1024)
    var total = 0L
    while (true) {
        val read = read(chunk)
        if (read < 0) break
        total += read
        // Going over the cap abandons the entry and drops the partial data, without throwing.
        if (total > cap) return null
        output.write(chunk, 0, read)
    }
    return output.toByteArray()
}
