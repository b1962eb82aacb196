/*
 * Holds the fixed description of one body score: its key, label, allowed numeric range, evidence
 * kind, method, limitations and references.
 */
package app.alvovel.analytics

data class BodyMetricContract(
    val key: String,
    val label: String,
    val range: ClosedFloatingPointRange<Double>,
    val evidence: EvidenceKind,
    val definition: String,
    val abstentionRule: String,
    val scientificClass: ScientificClass,
    val method: String,
    val limitation: String,
    val references: List<String>
)
