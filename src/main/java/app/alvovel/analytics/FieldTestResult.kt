/*
 * Records one field test outcome with its protocol version, measured values, completion flag and
 * any noted confounders.
 */
package app.alvovel.analytics

data class FieldTestResult(
    val id: String,
    val day: String,
    val kind: FieldTestKind,
    val protocolVersion: Int,
    val sourceId: String?,
    val epochId: String?,
    val primaryValue: Double?,
    val secondaryValues: Map<String, Double>,
    val protocolCompleted: Boolean,
    val confounders: Set<String>
)
