/*
 * Turns optional lab and blood-pressure readings into a coverage summary across five body systems
 * and one insight card per system. summarize and the insight builders use the same plausibility
 * windows, so a system counts toward the summary exactly when its insight is not MISSING. Readings
 * that are null, NaN, infinite or outside a window count as absent. Present values are graded
 * against fixed cut points into SAVED, TRACK or REVIEW, and each value is rendered with formatOne.
 * The object keeps no state, so its calls need no particular order.
 */
package app.alvovel.analytics

import java.util.Locale

object HealthspanLabScorer {

    /**
     * Counts how many of the five systems have a plausible reading, then picks a tier and the
     * fixed copy for it. For example, four systems give a score of 4 / 5 * 100 = 80 and the CORE
     * tier.
     */
    fun summarize(markers: HealthspanLabMarkers): Summary {
        // Cardiovascular counts if ApoB is plausible, or if both systolic and diastolic pressure
        // are. Pressure alone is enough, even with no ApoB.
        val cardiovascular = markers.apoBmgDl.inRange(20.0, 250.0) || markers.hasBloodPressure()
        // One plausible metabolic marker is enough: either HbA1c or fasting glucose.
        val metabolic = markers.hba1cPct.inRange(3.5, 15.0) || markers.fastingGlucoseMgDl.inRange(50.0, 300.0)
        val inflammation = markers.hsCrpMgL.inRange(0.0, 30.0)
        val kidney = markers.egfrMlMin173m2.inRange(10.0, 180.0)
        val liver = markers.altUL.inRange(1.0, 250.0)

        val count = listOf(cardiovascular, metabolic, inflammation, kidney, liver).count { it }
        val score = (count.toDouble() / 5.0 * 100).toInt().coerceIn(0, 100)
        // Tiers are checked from the highest count down, so the first match wins: 5 gives STRONG,
        // 3–4 give CORE, 1–2 give PARTIAL, and 0 gives NONE.
        val tier = when {
            count >= 5 -> Tier.STRONG
            count >= 3 -> Tier.CORE
            count >= 1 -> Tier.PARTIAL
            else -> Tier.NONE
        }

        return when (tier) {
            // STRONG only happens at count 5, so its score is fixed at 100.
            Tier.STRONG -> Summary(
                count = count,
                possible = 5,
                score = 100,
                tier = tier,
                label = "Strong lab set",
                detail = "Cardio-metabolic, inflammation, kidney and liver context are saved.",
                nextStep = "Recheck on your normal medical schedule and compare trends over months.",
            )
            // With a count of 3 or 4, the computed score is 60 or 80, and the floor keeps it at 60
            // or more.
            Tier.CORE -> Summary(
                count = count,
                possible = 5,
                score = score.coerceAtLeast(60),
                tier = tier,
                label = "Core labs",
                detail = "$count of 5 healthspan systems have lab context.",
                nextStep = "Keep these updated after future bloodwork so Alvovel can track direction, not one-off values.",
            )
            // With a count of 1 or 2, the computed score is 20 or 40, and the floor keeps it at 20
            // or more.
            Tier.PARTIAL -> Summary(
                count = count,
                possible = 5,
                score = score.coerceAtLeast(20),
                tier = tier,
                label = "Partial labs",
                detail = "$count of 5 healthspan systems have lab context.",
                nextStep = "Add missing cardio-metabolic, inflammation, kidney or liver markers when available.",
            )
            // NONE means no system has a plausible reading. The copy presents labs as optional
            // rather than as a gap.
            Tier.NONE -> Summary(
                count = count,
                possible = 5,
                score = 0,
                tier = tier,
                label = "Optional labs",
                detail = "Wearable-first Healthspan. Labs are optional context, not required.",
                nextStep = "If you already have recent labs, ApoB, HbA1c, hs-CRP and blood pressure can add precision.",
            )
        }
    }

    /**
     * Always returns five cards in a fixed order: cardiovascular, metabolic, inflammation, kidney,
     * liver. Systems without data still get a MISSING card, so callers can rely on the list's size
     * and order.
     */
    fun insights(markers: HealthspanLabMarkers): List<MarkerInsight> = listOf(
        cardiovascularInsight(markers),
        metabolicInsight(markers),
        inflammationInsight(markers),
        kidneyInsight(markers),
        liverInsight(markers),
    )

    private fun cardiovascularInsight(markers: HealthspanLabMarkers): MarkerInsight {
        val apo = markers.apoBmgDl
        val systolic = markers.systolicBpMmHg
        val diastolic = markers.diastolicBpMmHg
        // This entry condition matches the cardiovascular test in summarize, so the card and the
        // count agree.
        return when {
            apo.inRange(20.0, 250.0) || markers.hasBloodPressure() -> {
                // Pressure cut points apply only when both numbers are present, and either one
                // crossing its limit is enough. For example, 128/82 is flagged because the
                // diastolic is 80 or more.
                val hypertension = systolic != null && diastolic != null && (systolic >= 130 || diastolic >= 80)
                val elevatedBp = systolic != null && diastolic != null && (systolic >= 120 || diastolic >= 75)
                val apoReview = apo != null && apo >= 130
                val apoTrack = apo != null && apo >= 90
                // REVIEW outranks TRACK. For example, ApoB 95 with 118/72 gives TRACK, because
                // only the ApoB check for 90 or more passes.
                val level = when {
                    hypertension || apoReview -> MarkerLevel.REVIEW
                    elevatedBp || apoTrack -> MarkerLevel.TRACK
                    else -> MarkerLevel.SAVED
                }
                // Parts that are absent are dropped before joining, so the value can be just "ApoB
                // 95", just "118/72", or both, as in "ApoB 95 · 118/72".
                val value = listOfNotNull(
                    apo?.let { "ApoB ${it.formatOne()}" },
                    if (systolic != null && diastolic != null) "$systolic/$diastolic" else null,
                ).joinToString(" · ")
                MarkerInsight(
                    title = "Cardiovascular",
                    value = value,
                    label = level.label,
                    detail = when (level) {
                        MarkerLevel.REVIEW -> "One marker is above a common prevention range. Use it for trend context and discuss persistent values with a clinician."
                        MarkerLevel.TRACK -> "Saved. This is a useful trend marker; future panels will show direction."
                        else -> "Saved. Cardiovascular context is available for Healthspan confidence."
                    },
                    level = level,
                )
            }
            else -> MarkerInsight(
                title = "Cardiovascular",
                value = "--",
                label = "Optional",
                detail = "ApoB and blood pressure can add long-term context if you already have them.",
                level = MarkerLevel.MISSING,
            )
        }
    }

    private fun metabolicInsight(markers: HealthspanLabMarkers): MarkerInsight {
        val a1c = markers.hba1cPct
        val glucose = markers.fastingGlucoseMgDl
        return when {
            a1c.inRange(3.5, 15.0) || glucose.inRange(50.0, 300.0) -> {
                // Either marker alone can raise the level. For example, A1c 5.9 with glucose 92 is
                // TRACK because A1c is 5.7 or more, and the value reads "A1c 5.9% · Glu 92".
                val high = (a1c != null && a1c >= 6.5) || (glucose != null && glucose >= 126)
                val watch = (a1c != null && a1c >= 5.7) || (glucose != null && glucose >= 100)
                val level = when {
                    high -> MarkerLevel.REVIEW
                    watch -> MarkerLevel.TRACK
                    else -> MarkerLevel.SAVED
                }
                MarkerInsight(
                    title = "Metabolic",
                    value = listOfNotNull(a1c?.let { "A1c ${it.formatOne()}%" }, glucose?.let { "Glu ${it.formatOne()}" }).joinToString(" · "),
                    label = level.label,
                    detail = when (level) {
                        MarkerLevel.REVIEW -> "Above common diabetes-screening cut points. Alvovel cannot diagnose; confirm and discuss with a clinician."
                        MarkerLevel.TRACK -> "Above common optimal range. Track direction alongside sleep, training load and nutrition."
                        else -> "Saved. Metabolic context is available for Healthspan confidence."
                    },
                    level = level,
                )
            }
            else -> MarkerInsight(
                title = "Metabolic",
                value = "--",
                label = "Optional",
                detail = "HbA1c or fasting glucose can add metabolic context if available.",
                level = MarkerLevel.MISSING,
            )
        }
    }

    private fun inflammationInsight(markers: HealthspanLabMarkers): MarkerInsight {
        val hsCrp = markers.hsCrpMgL
        // The window starts at 0.0, so a reading of exactly zero is still a present, SAVED value.
        return if (hsCrp.inRange(0.0, 30.0)) {
            // The null checks are repeated here because inRange does not smart-cast the receiver
            // to non-null. The REVIEW test is strict, so exactly 3.0 grades as TRACK.
            val level = when {
                hsCrp != null && hsCrp > 3.0 -> MarkerLevel.REVIEW
                hsCrp != null && hsCrp >= 1.0 -> MarkerLevel.TRACK
                else -> MarkerLevel.SAVED
            }
            MarkerInsight(
                title = "Inflammation",
                value = "hs-CRP ${hsCrp.formatOne()}",
                label = level.label,
                detail = when (level) {
                    MarkerLevel.REVIEW -> "Elevated inflammation marker. Interpret with symptoms, recent illness, hard training and clinician guidance."
                    MarkerLevel.TRACK -> "Middle range. Useful to trend after illness, injury or training blocks."
                    else -> "Saved. Inflammation context is available for Healthspan confidence."
                },
                level = level,
            )
        } else {
            MarkerInsight(
                title = "Inflammation",
                value = "--",
                label = "Optional",
                detail = "hs-CRP can add context after illness, injury or hard training blocks.",
                level = MarkerLevel.MISSING,
            )
        }
    }

    private fun kidneyInsight(markers: HealthspanLabMarkers): MarkerInsight {
        val egfr = markers.egfrMlMin173m2
        return if (egfr.inRange(10.0, 180.0)) {
            // Lower eGFR is the concern here, so the comparisons run downward. For example, 75 is
            // TRACK and 55 is REVIEW.
            val level = when {
                egfr != null && egfr < 60.0 -> MarkerLevel.REVIEW
                egfr != null && egfr < 90.0 -> MarkerLevel.TRACK
                else -> MarkerLevel.SAVED
            }
            MarkerInsight(
                title = "Kidney",
                value = "eGFR ${egfr.formatOne()}",
                label = level.label,
                detail = when (level) {
                    MarkerLevel.REVIEW -> "Below a common review threshold. Confirm with your lab report and clinician."
                    MarkerLevel.TRACK -> "Saved. Trend this against hydration, medication context and future panels."
                    else -> "Saved. Kidney context is available for Healthspan confidence."
                },
                level = level,
            )
        } else {
            MarkerInsight(
                title = "Kidney",
                value = "--",
                label = "Optional",
                detail = "eGFR is optional lab context and not needed for daily coaching.",
                level = MarkerLevel.MISSING,
            )
        }
    }

    private fun liverInsight(markers: HealthspanLabMarkers): MarkerInsight {
        val alt = markers.altUL
        return if (alt.inRange(1.0, 250.0)) {
            // Liver has only two graded levels: ALT of 60 or more is REVIEW, and anything lower is
            // SAVED, with no TRACK step.
            val level = if (alt != null && alt >= 60.0) MarkerLevel.REVIEW else MarkerLevel.SAVED
            MarkerInsight(
                title = "Liver",
                value = "ALT ${alt.formatOne()}",
                label = level.label,
                detail = if (level == MarkerLevel.REVIEW) {
                    "Above a conservative review range. Use your lab reference range and clinician guidance."
                } else {
                    "Saved. Liver context is available for Healthspan confidence."
                },
                level = level,
            )
        } else {
            MarkerInsight(
                title = "Liver",
                value = "--",
                label = "Optional",
                detail = "ALT is optional lab context and not needed for daily coaching.",
                level = MarkerLevel.MISSING,
            )
        }
    }

    /**
     * Both pressures must be within their windows. A systolic value with no diastolic, or one side
     * outside its window, means pressure is treated as absent.
     */
    private fun HealthspanLabMarkers.hasBloodPressure(): Boolean =
        systolicBpMmHg.inRange(70, 240) && diastolicBpMmHg.inRange(40, 140)

    /**
     * Rejecting NaN and infinity means an unparsed or corrupt value counts as absent rather than
     * passing or failing a cut point.
     */
    private fun Double?.inRange(min: Double, max: Double): Boolean =
        this != null && isFinite() && this in min..max

    private fun Int?.inRange(min: Int, max: Int): Boolean =
        this != null && this in min..max

    /**
     * Whole numbers print without a decimal, so 95.0 becomes "95". Other values get one decimal
     * with Locale.US, which keeps the separator as a period on any device locale, so 0.84 becomes
     * "0.8".
     */
    private fun Double?.formatOne(): String = when {
        this == null || isNaN() || isInfinite() -> "--"
        this % 1.0 == 0.0 -> toInt().toString()
        else -> "%.1f".format(Locale.US, this)
    }

    /**
     * MISSING maps to "Optional", the same text the MISSING cards set directly, so labels read the
     * same on every path.
     */
    private val MarkerLevel.label: String get() = when (this) {
        MarkerLevel.REVIEW -> "Review"
        MarkerLevel.TRACK -> "Track"
        MarkerLevel.MISSING -> "Optional"
        MarkerLevel.SAVED -> "Saved"
    }

    /**
     * possible is always 5, and count is the number of systems with plausible data.
     */
    data class Summary(
        val count: Int,
        val possible: Int,
        val score: Int,
        val tier: Tier,
        val label: String,
        val detail: String,
        val nextStep: String,
    )

    /**
     * label is the display text for level, and value is "--" when the system has no usable
     * reading.
     */
    data class MarkerInsight(
        val title: String,
        val value: String,
        val label: String,
        val detail: String,
        val level: MarkerLevel,
    )

    /**
     * Declared in increasing order of concern, so ordinal comparison ranks REVIEW highest.
     */
    enum class MarkerLevel { MISSING, SAVED, TRACK, REVIEW }

    /**
     * Declared in increasing order of coverage, matching the count thresholds used in summarize.
     */
    enum class Tier { NONE, PARTIAL, CORE, STRONG }
}
