package app.alvovel.ui

/** One cloud-parity line: "provenance · local 61.2 · cloud 61.0 · Δ 0.20", "--" for a missing value. */
internal fun parityLine(provenance: String, local: Double?, cloud: Double?, delta: Double?): String {
    fun fmt(value: Double?, pattern: String) = value?.let { pattern.format(it) } ?: "--"
    return "$provenance · local ${fmt(local, "%.1f")} · cloud ${fmt(cloud, "%.1f")} · Δ ${fmt(delta, "%.2f")}"
}
