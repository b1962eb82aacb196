/*
 * Formats one byte as two uppercase hex digits, so -1 becomes FF.
 */
package app.alvovel.cloud

internal object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(b: Byte) = String.format("%02X", b)
}
