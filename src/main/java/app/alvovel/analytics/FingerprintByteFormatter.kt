package app.alvovel.analytics

/** Formats one byte as two lowercase hex digits. */
internal object FingerprintByteFormatter : (Byte) -> CharSequence {
    /**
     * Masking with 0xFF keeps negative bytes as two digits, so -1 gives "ff".
     */
    override fun invoke(b: Byte): CharSequence = "%02x".format(b.toInt() and 0xFF)
}
