/*
 * Flat storage row for one versioned workout plan, keeping its metadata next to a JSON payload
 * string.
 */
package app.alvovel.data

data class TransformationPlanRow(
    val id: String,
    val schemaVersion: Int,
    val profileId: String,
    val profileRevision: Int,
    val version: Int,
    val status: String,
    val createdAtEpochMs: Long,
    val retiredAtEpochMs: Long? = null,
    val reason: String,
    val payloadJson: String,
)
