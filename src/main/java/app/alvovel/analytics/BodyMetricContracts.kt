/*
 * Defines the four headline score contracts and uses their ranges both to clean score values and
 * to check them. snapshot takes recovery and strain from a DailyMetric, a separately supplied
 * sleep score, and the capacity model's percentage. It passes each through valid, which turns NaN,
 * infinite or out-of-range values into null. violations checks an already built
 * CanonicalBodyScores against the same ranges and returns one readable message for each offending
 * score. A value that passed valid therefore never produces a message. Every contract here uses
 * the range 0.0..100.0.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric

object BodyMetricContracts {
    val recovery = BodyMetricContract(
        key = "recovery",
        label = "Recovery",
        range = 0.0..100.0,
        evidence = EvidenceKind.CALCULATED,
        definition = "Morning physiological restoration calculated from source-isolated personal HRV, resting heart rate and corroborating night signals.",
        abstentionRule = "Unavailable until the active source has enough valid personal baseline nights.",
        scientificClass = ScientificClass.EVIDENCE_INFORMED_ESTIMATE,
        method = "Alvovel personal-baseline composite of log-RMSSD, resting HR and optional stability signals.",
        limitation = "The direction of the inputs is evidence-informed, but Alvovel's weights and 0-100 transform are not a validated universal recovery index.",
        references = listOf("https://pubmed.ncbi.nlm.nih.gov/34639599/")
    )
    /**
     * Effort is filled from DailyMetric.strain in snapshot, so the contract key and the data field
     * name differ. Its label "Exertion" is what appears in violation messages.
     */
    val effort = BodyMetricContract(
        key = "effort",
        label = "Exertion",
        range = 0.0..100.0,
        evidence = EvidenceKind.CALCULATED,
        definition = "Accumulated cardiovascular demand from published Edwards time-in-%HRmax-zone weighting. Alvovel's bounded 0-100 presentation is a product mapping; raw weighted HR-minutes remain auditable. Reported session load, muscular demand and movement remain separate evidence lanes.",
        abstentionRule = "Zero is valid only after the canonical day has been evaluated. Missing HR evidence, a workout row or a historical session average cannot manufacture today's headline.",
        scientificClass = ScientificClass.PUBLISHED_CORE_PRODUCT_MAPPING,
        method = "Edwards summated heart-rate-zone load using time in 50-100% HRmax bands weighted 1-5.",
        limitation = "The raw weighted HR-minutes implement a published method; Alvovel's bounded 0-100 mapping and target bands are product calibration.",
        references = listOf("https://pmc.ncbi.nlm.nih.gov/articles/PMC7240108/")
    )
    /**
     * Sleep is not read from DailyMetric; snapshot takes it from the canonicalSleepScore argument
     * instead.
     */
    val sleep = BodyMetricContract(
        key = "sleep",
        label = "Sleep",
        range = 0.0..100.0,
        evidence = EvidenceKind.CALCULATED,
        definition = "Whole-night restoration from duration versus personal need, continuity, timing regularity and wearable-estimated stage balance.",
        abstentionRule = "Unavailable when no valid main sleep duration exists for the selected wake day.",
        scientificClass = ScientificClass.EVIDENCE_INFORMED_ESTIMATE,
        method = "Alvovel weighted composite of duration, efficiency, timing regularity and available wearable stage estimates.",
        limitation = "Component weights, soft stage targets and learned sleep target are product choices; consumer stage estimates are not polysomnography.",
        references = listOf(
            "https://pubmed.ncbi.nlm.nih.gov/25979105/",
            "https://pubmed.ncbi.nlm.nih.gov/37917155/",
            "https://pubmed.ncbi.nlm.nih.gov/37738616/"
        )
    )
    /**
     * Capacity alone is PERSONAL_INFERENCE and has no references. Its value comes from
     * CapacityModel.State.capacityPct.
     */
    val capacity = BodyMetricContract(
        key = "capacity",
        label = "Capacity",
        range = 0.0..100.0,
        evidence = EvidenceKind.PERSONAL_INFERENCE,
        definition = "Within-day model of usable capacity from the settled Recovery and Sleep start, today's Exertion, time awake, measured naps and an optional personally calibrated strength-demand component.",
        abstentionRule = "Unavailable until the settled daily model and wake context are loaded; it is not a laboratory energy measurement.",
        scientificClass = ScientificClass.PRODUCT_MODEL,
        method = "Alvovel within-day inference from morning scores, cardiovascular dose, time awake and measured naps. Strength demand is withheld until at least six comparable rated sessions have complete next-morning outcomes, then remains a bounded subcomponent of the displayed activity drain.",
        limitation = "There is no direct wearable measurement of whole-body capacity. Strength volume, session RPE and repetitions in reserve are complementary product inputs, not interchangeable physiological units; all coefficients require prospective validation against personal alertness and performance outcomes.",
        references = emptyList()
    )

    /**
     * The list order is recovery, effort, sleep, capacity, which matches the order violations
     * reports in.
     */
    val headline = listOf(recovery, effort, sleep, capacity)

    /**
     * A null day makes both recovery and effort null, and a null capacityState makes capacity
     * null. Bad values are dropped, not clamped: for example, a recovery of 104.2 or NaN becomes
     * null rather than 100.
     */
    fun snapshot(day: DailyMetric?, canonicalSleepScore: Double?, capacityState: CapacityModel.State?): CanonicalBodyScores =
        CanonicalBodyScores(
            recovery = valid(day?.recovery, recovery),
            effort = valid(day?.strain, effort),
            sleep = valid(canonicalSleepScore, sleep),
            capacity = valid(capacityState?.capacityPct, capacity)
        )

    /**
     * Returns an empty list when every score is null or in range. A null score counts as
     * abstention, not as a violation.
     */
    fun violations(scores: CanonicalBodyScores): List<String> = buildList {
        fun check(contract: BodyMetricContract, value: Double?) {
            // The bounds are printed as Ints, so a strain of 130.0 adds the message "Exertion is
            // outside 0-100".
            if (value != null && (value.isNaN() || value.isInfinite() || value !in contract.range)) {
                add("${contract.label} is outside ${contract.range.start.toInt()}-${contract.range.endInclusive.toInt()}")
            }
        }
        check(recovery, scores.recovery)
        check(effort, scores.effort)
        check(sleep, scores.sleep)
        check(capacity, scores.capacity)
    }

    /**
     * Filters rather than clamps. Because the range is closed, 100.0 passes, while 100.0001
     * returns null.
     */
    private fun valid(value: Double?, contract: BodyMetricContract): Double? =
        value?.takeIf { !it.isNaN() && !it.isInfinite() && it in contract.range }
}
