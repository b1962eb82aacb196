package app.alvovel.analytics

/**
 * Mode-independent anchor-resolution seam.
 *
 * Decides which heart-rate max the open-loop EFFORT-zone targets anchor
 * to — a pure function, deterministic, decoupled from the Flow coach (so it is unit-
 * testable without a ViewModel).
 *
 * Precedence (most → least trusted):
 *   1) MANUAL ceiling ([manualBpm]) — the user's own measured sustained max;
 *      wins unconditionally.
 *   2) Performance calibration ([performanceCalibrationBpm]) — a measured max from
 *      a performance calibration.
 *   3) Age-estimate fallback — Tanaka estimate, the last resort when no measured
 *      ceiling exists.
 */
object HrMaxAnchorResolver {

    /** One resolution: the anchor bpm plus which rung of the precedence ladder won it. */
    data class Resolution(
        val bpm: Int,
        val source: Source,
    ) {
        /** Whether this is an actual anchored open-loop target (vs the age proxy). */
        val anchored: Boolean get() = source != Source.AGE_ESTIMATE
    }

    /** Which precedence rung produced the anchor. */
    enum class Source { MANUAL, PERFORMANCE_CALIBRATION, AGE_ESTIMATE }

    /**
     * Resolve the open-loop session anchor per the precedence ladder above.
     *
     * @param age             Tanaka fallback input (clamped to 13..100).
     * @param manualBpm       the user's measured HRmax ceiling, or null when unset.
     * @param performanceCalibrationBpm a measured max, or null.
     *
     * A manual/performance value is accepted only when it is a PLAUSIBLE measured max
     * (120..230 bpm) — a degenerate or out-of-range ceiling falls through to the next
     * rung rather than producing a nonsense zone target.
     */
    fun resolve(
        age: Int,
        manualBpm: Int?,
        performanceCalibrationBpm: Int?,
    ): Resolution {
        // The manual check runs first and returns early, so a plausible manual ceiling wins even
        // when a calibration value is also present; an implausible one such as 250 simply falls
        // through.
        validBpm(manualBpm)?.let { return Resolution(it, Source.MANUAL) }
        // Reached only when the manual value is null or outside 120..230, and gets the same
        // plausibility check.
        validBpm(performanceCalibrationBpm)?.let {
            return Resolution(it, Source.PERFORMANCE_CALIBRATION)
        }
        // The age is clamped before the estimate, so an age of 5 is treated as 13 and 120 as 100,
        // keeping the fallback within a bounded range.
        return Resolution(
            bpm = Zones.hrMaxTanaka(age.coerceIn(13, 100)),
            source = Source.AGE_ESTIMATE,
        )
    }

    /** 120..230 inclusive: a measured HRmax ceiling a real adult reaches. Anything else
     * is treated as unset (age fallback) rather than trusted as an anchor. */
    private fun validBpm(bpm: Int?): Int? = bpm?.takeIf { it in 120..230 }
}
