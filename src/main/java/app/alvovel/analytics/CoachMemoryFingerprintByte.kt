/*
 * Formats a byte as two lowercase hex digits: 10 becomes "0a", -1 becomes "ff".
 */
package app.alvovel.analytics

internal val coachMemoryFingerprintByte: (Byte) -> CharSequence =
    { byte ->
        "%02x".format(byte)
    }
