/*
 * Plain value record for one data type's probe outcome and sample text.
 */
package app.alvovel.ingest

data class GoogleHealthTempProbeRow(
    val dataType: String,
    val statusCode: Int,
    val count: Int,
    val keys: String,
    val numericHints: String,
    val sample: String,
)
