/*
 * How a metric value was obtained, with its lowercase storage string.
 */
package app.alvovel.data

enum class MetricEvidenceOrigin(val storageValue: String) {
    MEASURED("measured"),
    CALCULATED("calculated"),
    INFERRED("inferred"),
}
