/*
 * Holds a set of optional lab and blood-pressure values, each defaulting to null so callers may
 * supply any subset.
 */
package app.alvovel.analytics

data class HealthspanLabMarkers(
  val apoBmgDl: Double? = null,
  val hba1cPct: Double? = null,
  val hsCrpMgL: Double? = null,
  val fastingGlucoseMgDl: Double? = null,
  val systolicBpMmHg: Int? = null,
  val diastolicBpMmHg: Int? = null,
  val egfrMlMin173m2: Double? = null,
  val altUL: Double? = null,
  /** Optional "as of" day. */
  val updatedAtDay: String? = null
)
