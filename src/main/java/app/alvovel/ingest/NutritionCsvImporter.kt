package app.alvovel.ingest

/**
 * Buffers everything in memory and throws IllegalStateException once the total exceeds cap.
 * Exactly cap bytes is allowed.
 */
private fun java.io.InputStream.readCapped(cap: Long): ByteArray {
    val out = java.io.ByteArrayOutputStream(64 * 1024); val buf = ByteArray(64 * 1024); var total = 0L
    while (true) { val n = read(buf); if (n < 0) break; total += n; if (total > cap) error("Input exceeds $cap bytes"); out.write(buf, 0, n) }
    return out.toByteArray()
}
