/*
 * Holds one edit to a record field, keeping the prior and corrected values plus a reason.
 */
package app.alvovel.analytics

data class PersonalCorrection(
    val id: String,
    val targetRecordId: String,
    val recordedDay: String,
    val field: String,
    val priorValue: String,
    val correctedValue: String,
    val reason: String,
    val preservesOriginal: Boolean = true,
)
