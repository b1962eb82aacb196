/*
 * Maps a readiness result to one fixed prescription chosen by its level alone. No other readiness
 * field is read, so two results with the same level get identical advice. Because the when has no
 * else branch, it must cover every Level value to compile. Adding a new level therefore forces a
 * new branch here.
 */
package app.alvovel.analytics

/**
 * Turns a [ReadinessEngine.Readiness] into a concrete workout prescription:
 * session type, heart-rate zone, duration range, detail and reason.
 */
object SessionPrescriber {

    /**
     * Holds display text plus an inclusive minute range; the lower bound of 0 lets rest count as
     * the session.
     */
    data class Prescription(
        val title: String,       // e.g. "Easy aerobic"
        val zone: String,        // "Z1", "Z2", "Z4"
        val durationMin: IntRange,
        val detail: String,
        val reason: String
    )

    /**
     * The when is an expression, so each level returns a freshly built Prescription.
     */
    fun prescribe(readiness: ReadinessEngine.Readiness): Prescription = when (readiness.level) {
        ReadinessEngine.Level.PRIMED -> Prescription(
            title = "Threshold intervals",
            zone = "Z4",
            durationMin = 45..70,
            detail = "4 × 4 min @ threshold, 3 min easy jog between — or a 20 min tempo.",
            reason = "Primed — make today your hard quality day."
        )
        ReadinessEngine.Level.BALANCED -> Prescription(
            title = "Aerobic + strides",
            zone = "Z2–Z3",
            durationMin = 45..75,
            detail = "Mostly Z2 with 4–6 × 20 s strides near the end to stay sharp.",
            reason = "Balanced — a solid aerobic day with a touch of speed."
        )
        ReadinessEngine.Level.STRAINED -> Prescription(
            title = "Easy aerobic",
            zone = "Z2",
            durationMin = 30..45,
            detail = "Conversational Z2 only. Keep HR low; finish feeling fresher than you started.",
            reason = "Under pressure — keep it light and aerobic."
        )
        ReadinessEngine.Level.RUNDOWN -> Prescription(
            title = "Rest or gentle walk",
            zone = "Z1",
            durationMin = 0..30,
            detail = "Full rest, or an easy 20–30 min walk — nothing that raises a sweat.",
            reason = "You're run down — restoration is today's session."
        )
        /**
         * The range 0..0 means no session is prescribed until the baseline exists.
         */
        ReadinessEngine.Level.INSUFFICIENT -> Prescription(
            title = "Calibrating",
            zone = "—",
            durationMin = 0..0,
            detail = "Keep wearing the strap — a few more nights and your daily prescription sharpens.",
            reason = "Not enough baseline yet."
        )
    }
}
