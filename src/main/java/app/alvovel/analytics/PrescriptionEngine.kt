/*
 * Turns a day-sorted list of daily metrics into one training prescription for a chosen day, plus
 * the fitness and fatigue curves for a load view. prescribe builds its inputs only from rows up to
 * that day. It combines HRV against a personal baseline, HRV and Recovery streaks, a gated
 * fitness-minus-fatigue Form, a recent-load ratio and sleep debt. A fixed-order rule table turns
 * these into a State, and the copy helpers turn the State into a verdict, a session line, reasons
 * and chips. Unless a prescription is calibrating, all of its text depends on that State.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import kotlin.math.exp
import kotlin.math.roundToInt

/**
 * The daily prescription.
 *
 * Fuses a morning readiness score (recovery + HRV trend streak + sleep
 * debt) with a load model (Fitness CTL / Fatigue ATL / Form
 * TSB, all EWMAs over daily strain) into one concrete directive for
 * "today": push hard, go easy, or rest — plus the reasons and a
 * generated session suggestion.
 */
object PrescriptionEngine {

    /**
     * Declaration order matters: sessionVariantIndex mixes ordinal into the phrasing choice, so
     * reordering these values changes which session line a day shows.
     */
    enum class State { PRIMED, PRODUCTIVE, MAINTAIN, EASE, RECOVER, REST, CALIBRATING }

    data class Prescription(
        val state: State,
        val verdict: String,       // PUSH | TRAIN | EASY | REST | —
        val session: String,       // the directive
        val why: String,           // reasons
        val chips: List<String>,   // HRV trend / Form / Load / Sleep debt
    )

    /** Fitness/Form curves + the data-depth gate (≥28 scored days AND
     *  ≥5 of the last 7 days scored). */
    data class LoadCurves(
        val ctl: List<Double>,
        val atl: List<Double>,
        val fitness: Double,
        val fatigue: Double,
        val form: Double,
        val strainDays: Int,
        val enoughData: Boolean,
    )

    /**
     * Returns the calibrating prescription when the requested day has no row or has fewer than
     * three earlier rows.
     */
    fun prescribe(days: List<DailyMetric>, today: String? = null): Prescription {
        val d = days.sortedBy { it.day }
        /**
         * If a today value is given and no row carries that day, the result is calibrating rather
         * than a fallback to the latest row.
         */
        val t = (if (today != null) d.firstOrNull { it.day == today } else d.lastOrNull())
            ?: return calibrating()
        val hist = d.subList(0, d.indexOf(t))   // strictly before "today" — no look-ahead
        if (hist.size < 3) return calibrating()
        // The days up to and including today; later rows never feed today's prescription.
        val upToToday = d.subList(0, hist.size + 1)

        // — Morning readiness —
        val hrvWeek = upToToday.takeLast(7).mapNotNull { it.avgHrv }
        /**
         * The seven days just before the current week window. With fewer than eight rows this list
         * is empty and previousCv stays null.
         */
        val hrvPrev = upToToday.dropLast(7).takeLast(7).mapNotNull { it.avgHrv }
        /**
         * The baseline uses up to 30 days strictly before today, so today's own reading never
         * shifts the mean or SD it is compared against.
         */
        val hrvBase = hist.takeLast(30).mapNotNull { it.avgHrv }
        /**
         * sd is the sample standard deviation and is null for fewer than two readings.
         */
        val w = mean(hrvWeek); val base = mean(hrvBase); val sd = sd(hrvBase)
        /**
         * Coefficient of variation for the current week, or 0.0 when the week has no positive
         * mean.
         */
        val weekCv = if (w != null && w > 0) (sd(hrvWeek) ?: 0.0) / w else 0.0
        val previousCv = mean(hrvPrev).let { previousMean ->
            if (previousMean != null && previousMean > 0.0) (sd(hrvPrev) ?: 0.0) / previousMean else null
        }
        /**
         * Example: base 60 and sd 8 give a threshold of 56, so a week mean of 55 counts as
         * suppressed.
         */
        val suppressed = w != null && base != null && sd != null && sd > 0 && w < base - 0.5 * sd
        /**
         * With the same base 60 and sd 8, the week mean must reach 59.2. With no SD, any week mean
         * that exists counts.
         */
        val liftedNearBaseline = w != null && base != null &&
            (sd == null || w >= base - 0.1 * sd)
        /**
         * Missing HRV days are dropped before the streak, so the streak counts readings, not
         * calendar days.
         */
        val trend = streak(upToToday.mapNotNull { it.avgHrv })               // +N = N mornings up
        /**
         * Example: a weekCv of 0.14 against a previousCv of 0.10 passes every test: 0.14 ≥ 0.10,
         * the gap of 0.04 ≥ 0.03, and the ratio of 1.4 ≥ 1.25.
         */
        val primedTrendQuality = suppressed && hrvWeek.size >= 5 &&
            hrvPrev.size >= 5 && previousCv != null &&
            weekCv >= 0.10 && weekCv - previousCv >= 0.03 && weekCv >= previousCv * 1.25
        // — Accumulated load (gated: need ≥28 of last 42 days and ≥5 of last 7 scored) —
        val fitnessHasEnoughData = upToToday.takeLast(42).count { it.strain != null } >= 28 &&
            upToToday.takeLast(7).count { it.strain != null } >= 5
        /**
         * Nulls are kept here. ewma skips them, so an unscored day neither decays nor feeds the
         * averages.
         */
        val fitnessSeries = upToToday.map { it.strain }
        val form = if (fitnessHasEnoughData) {
            val ctl = ewma(fitnessSeries, 42)
            val atl = ewma(fitnessSeries, 7)
            // Form is fitness minus fatigue. A negative value means the 7-day load sits above the
            // 42-day load.
            if (ctl != null && atl != null) ctl - atl else null
        } else null
        /**
         * A ratio of 1.5 or more flags a fast ramp. A null ratio leaves acw false.
         */
        val acwr = RecentLoadContext.evaluate(d, t.day)?.ratio
        val acw = acwr != null && acwr >= 1.5

        // — Decision —
        val rec = t.recovery
        val recTrend = streak(upToToday.mapNotNull { it.recovery })
        val debtMin = sleepDebtMin(d, t)
        /**
         * && binds before ||, so this is (suppressed and down three or more mornings) or
         * primedTrendQuality.
         */
        val hrvTrendConcern = suppressed && trend <= -3 || primedTrendQuality
        /**
         * A day with no strain yesterday counts as 0.0, so it never counts as a hard day.
         */
        val prevStrain = hist.lastOrNull()?.strain ?: 0.0
        val hardYesterday = prevStrain >= 50.0   // hard Exertion load the day before
        // Today's HRV must sit within half a baseline SD, or at 95% of baseline
        // when no usable SD exists.
        val hrvSupportsQuality = t.avgHrv != null && base != null &&
            if (sd != null && sd > 0.0) t.avgHrv >= base - 0.5 * sd else t.avgHrv >= base * 0.95
        /**
         * All gates must pass. A null Recovery counts as 0 and fails. A null Form, meaning the
         * load data is too thin, does not block quality.
         */
        val quality = (rec ?: 0.0) >= 75.0 && hrvSupportsQuality && !hrvTrendConcern && !acw &&
            !hardYesterday && (form == null || form!! > -12.0)

        /**
         * The first matching branch wins. For example, Recovery 45 with a trend concern gives
         * RECOVER before the plain Recovery-below-50 EASE branches are reached.
         */
        val state = when {
            // deep red → REST
            rec != null && rec < 34.0 -> State.REST
            hrvTrendConcern && rec != null && rec < 50.0 -> State.RECOVER
            // Gives the same State as the next branch. The ramp only changes the reasons that
            // narrate writes.
            rec != null && rec < 50.0 && acw -> State.EASE
            rec != null && rec < 50.0 -> State.EASE
            hrvTrendConcern && (rec == null || rec < 65.0) -> State.EASE
            // Deep load with HRV near baseline holds at MAINTAIN, ahead of both PRIMED and the
            // Form ≤ -22 EASE rule.
            liftedNearBaseline && form != null && form!! <= -12.0 -> State.MAINTAIN
            liftedNearBaseline && form != null && form!! >= 5.0 && (rec ?: 0.0) >= 70.0 &&
                !hrvTrendConcern && !acw && !hardYesterday -> State.PRIMED
            // Only reached when HRV is not near baseline, because the branch above already catches
            // Form ≤ -12 in that case.
            form != null && form!! <= -22.0 -> State.EASE
            quality -> State.PRODUCTIVE
            else -> State.MAINTAIN
        }

        /**
         * The session index uses today's row, so identical inputs always give identical wording.
         */
        return Prescription(
            state, verdict(state), session(state, t),
            narrate(state, trend, weekCv, form, acwr, recTrend, rec, debtMin, hardYesterday,
                hrvTrendConcern, hrvSupportsQuality),
            chips(trend, form, acwr, debtMin),
        )
    }

    /** Daily fitness/fatigue series and current Form for the Load view. */
    fun loadCurves(days: List<DailyMetric>): LoadCurves? {
        // Unlike prescribe, this keeps every row, with no cut-off at a chosen day.
        val d = days.sortedBy { it.day }
        if (d.isEmpty()) return null
        // These are the same smoothing factors as ewma. For n = 7, k is about 0.133, so a fatigue
        // of 40 followed by a strain of 60 gives about 42.7.
        val k42 = 1.0 - exp(-1.0 / 42.0); val k7 = 1.0 - exp(-1.0 / 7.0)
        val ctl = ArrayList<Double>(d.size); val atl = ArrayList<Double>(d.size)
        var c: Double? = null; var a: Double? = null
        // The first scored day seeds both averages. Unscored days add no point, so the curves can
        // be shorter than d and do not line up with calendar rows.
        for (day in d) day.strain?.let { s ->
            c = if (c == null) s else c!! + k42 * (s - c!!)
            a = if (a == null) s else a!! + k7 * (s - a!!)
            ctl.add(c!!); atl.add(a!!)
        }
        // Reached when no row has a strain value.
        if (ctl.isEmpty() || atl.isEmpty()) return null
        val fit = ctl.last(); val fat = atl.last()
        // The gate here counts scored days over the whole history, not the last 42, so it can
        // differ from the gate in prescribe.
        val sd = d.count { it.strain != null }
        val sd7 = d.takeLast(7).count { it.strain != null }
        return LoadCurves(ctl, atl, fit, fat, fit - fat, sd, sd >= 28 && sd7 >= 5)
    }

    // MARK: - copy
    private fun verdict(s: State) = when (s) {
        // Both top states map to PUSH, and EASE and RECOVER share EASY, so the verdict alone
        // cannot tell those states apart.
        State.PRIMED, State.PRODUCTIVE -> "PUSH"
        State.MAINTAIN -> "TRAIN"
        State.EASE, State.RECOVER -> "EASY"
        State.REST -> "REST"
        State.CALIBRATING -> "—"
    }

    /** Rotates through a few phrasings per state; index from the day's row so a given day reads
     *  the same on every screen, but hitting refresh does NOT reshuffle. */
    private fun session(s: State, latest: DailyMetric? = null): String {
        // Every state has exactly three options, so the index is always 0, 1 or 2.
        val opts = when (s) {
            State.PRIMED -> listOf(
                "Key session — intervals or threshold, 45–75 min. Aim for high Exertion if warm-up feels sharp.",
                "Spend the green — hills, tempo blocks, or a hard lift. Keep quality high; stop before form breaks.",
                "High day — Z4–5 work is on the table. Nail the main set, then cool down properly.",
            )
            State.PRODUCTIVE -> listOf(
                "Quality OK — tempo or threshold, 45–75 min. Aim for moderate-high Exertion and plan a down day after.",
                "Productive effort — one controlled hard block, not a hero session. Leave one rep in reserve.",
                "Build day — steady endurance plus a short tempo finish. If HR drifts early, cap it at Z2.",
            )
            State.MAINTAIN -> listOf(
                "Train to feel — Zone 2–3 endurance, 45–75 min. Hold something back.",
                "Keep the rhythm — aerobic work or technique. Aim for moderate Exertion, smooth and repeatable.",
                "Maintenance day — move well, avoid chasing fatigue. Add mobility if legs feel heavy.",
            )
            State.EASE -> listOf(
                "Zone 2 only — cap HR near 70% max, conversational pace, 30–50 min. Let intensity wait.",
                "Easy aerobic day — walk, spin, or light jog. Keep Exertion low and finish fresher than you started.",
                "Dial it down — short movement, long cooldown. If HR climbs for the same pace, shut it down.",
            )
            State.RECOVER -> listOf(
                "Active restoration — easy Zone 1, 20–40 min. Mobility and an early night beat more effort today.",
                "Restore day — light walk, breath work, or nothing. Your job is to absorb the block.",
                "Recovery movement only — walk, easy spin, or mobility for 20–30 min. No intervals today.",
            )
            State.REST -> listOf(
                "Full rest today. Light walk at most. Protect sleep tonight — this is where adaptation happens.",
                "No training target — keep stress low, hydrate, and make bedtime the main session.",
                "Rest is the work today. Skip intensity; a short walk is plenty if you need to move.",
            )
            State.CALIBRATING -> listOf(
                "Wear the strap a few more nights and your daily prescription appears here.",
                "Baseline building — keep logging sleep and workouts so Alvovel learns your normal.",
                "Almost there — a few more good nights will unlock sharper training calls.",
            )
        }
        // calibrating passes no row, so its index is (0 + 0 + 0 + 6·7) % 3 = 0 and it always shows
        // the first phrasing.
        return opts[sessionVariantIndex(latest, s, opts.size)]
    }

    /** Same day + same load → same wording across screens; new day or new load → new line. */
    internal fun sessionVariantIndex(latest: DailyMetric?, state: State, size: Int): Int {
        // Guards the modulo against a size of zero or one.
        if (size <= 1) return 0
        // Only the last four digits of the day string are used. A day string without digits gives
        // 0.
        val dayKey = latest?.day?.filter { it.isDigit() }?.takeLast(4)?.toIntOrNull() ?: 0
        val rec = latest?.recovery?.toInt() ?: 0
        val strain = latest?.strain?.toInt() ?: 0
        // Example: a day key of 315, Recovery 80, strain 12 and MAINTAIN (ordinal 2) give
        // 315+80+12+14 = 421, and 421 % 3 = 1, the second phrasing.
        return Math.abs(dayKey + rec + strain + state.ordinal * 7) % size
    }

    /** Readable reasons from the key positive or negative factors. */
    private fun narrate(
        s: State, trend: Int, wk: Double, form: Double?, acwr: Double?, recTrend: Int, rec: Double?,
        debt: Double, hardYd: Boolean, hrvTrendConcern: Boolean, hrvSupportsQuality: Boolean,
    ): String {
        // Fragments are joined with ". " and a final period is added.
        val p = mutableListOf<String>()
        when (s) {
            State.PRIMED -> {
                p += if (trend >= 3) "HRV's climbed $trend mornings running" else "Your signals are aligned"
                p += "and Form's gone positive (${fmtSigned(form)})"
                p += "Today's the day to go hard — you've earned it"
            }
            State.PRODUCTIVE -> {
                p += "Recovery is ${rec?.roundToInt() ?: "strong"} and HRV is within your normal range"
                p += "One controlled quality block fits; keep it repeatable rather than all-out"
            }
            State.MAINTAIN -> {
                // Only the first matching reason is used, checked in this order.
                p += when {
                    hardYd -> "Yesterday already carried a hard Exertion load"
                    acwr != null && acwr >= 1.5 -> "Recent Exertion rose faster than your established load"
                    hrvTrendConcern -> "Your recent HRV trend does not support another quality session"
                    !hrvSupportsQuality -> "Today's HRV is below the range that supports quality work"
                    rec != null && rec < 75.0 -> "Recovery is stable but below the quality-session gate"
                    form != null && form <= -12.0 -> "Accumulated load is still elevated"
                    else -> "Your signals support normal training, without a reason to force intensity"
                }
                if (recTrend >= 2) p += "Recovery has been steady"
                p += "Follow the planned easy-to-moderate dose and finish with reserve"
            }
            State.EASE -> {
                // Both EASE fragments are optional, so a low-Recovery EASE may show only the
                // closing line.
                if (acwr != null && acwr >= 1.5) p += "You ramped Exertion fast this week (${fmt2(acwr)}× your norm)"
                if (rec != null && rec < 50) p += "and Recovery is down at ${rec.toInt()}"
                p += "Hold today easy and reassess after the next complete morning model"
            }
            State.RECOVER -> {
                p += if (trend <= -3) "Your HRV's been sliding ${-trend} mornings straight"
                else "Your HRV's suppressed below baseline"
                // wk is weekCv, the week's coefficient of variation.
                if (wk > 0.10) p += "and recent variability is higher than usual"
                p += "Back right off and get real sleep tonight"
            }
            State.REST -> {
                p += "Recovery is deep in the red" + (rec?.let { " (${it.toInt()})" } ?: "")
                // Debt is in minutes. It shows only above two hours, as whole hours rounded down.
                if (debt > 120) p += "and you're carrying ${(debt / 60).toInt()}h of sleep debt"
                p += "Today's a true rest day — the gains land while you recover"
            }
            State.CALIBRATING -> p += "Building your baseline"
        }
        return p.joinToString(". ") + "."
    }

    /**
     * Each chip appears only when its input exists. A zero streak and debt of 60 minutes or less
     * are left out. For example, a debt of 150 shows "Debt 2h".
     */
    private fun chips(trend: Int, form: Double?, acwr: Double?, debt: Double): List<String> = buildList {
        if (trend != 0) add("HRV ${if (trend > 0) "↑" else "↓"}${Math.abs(trend)}d")
        form?.let { add("Form ${fmtSigned(it)}") }
        acwr?.let { add("Exertion ${fmt2(it)}×") }
        if (debt > 60) add("Debt ${(debt / 60).toInt()}h")
    }

    /**
     * Calibrating results carry no chips.
     */
    private fun calibrating() = Prescription(
        State.CALIBRATING, "—", session(State.CALIBRATING),
        "Wear the strap nightly — your Recovery sharpens over the first couple of weeks.", emptyList()
    )

    // MARK: - numerics
    private fun mean(xs: List<Double>) = if (xs.isEmpty()) null else xs.sum() / xs.size
    /**
     * Sample standard deviation, dividing by n − 1. It is null below two values so that callers
     * can tell "no spread known" apart from zero spread.
     */
    private fun sd(xs: List<Double>): Double? {
        if (xs.size < 2) return null
        val g = xs.sum() / xs.size
        var s = 0.0
        for (x in xs) { val d = x - g; s += d * d }
        return kotlin.math.sqrt(s / (xs.size - 1))
    }
    /**
     * Smoothing factor 1 − e^(−1/n). The first non-null value seeds the average, and the result is
     * null when every value is null.
     */
    private fun ewma(series: List<Double?>, n: Int): Double? {
        val k = 1.0 - exp(-1.0 / n); var e: Double? = null
        for (v in series) if (v != null) e = if (e == null) v else e + k * (v - e)
        return e
    }
    /** Signed run length of the latest daily direction from non-equal transitions. */
    private fun streak(xs: List<Double>): Int {
        // Walks back from the newest value. Example: [50, 52, 55, 54, 56, 58] gives +1 and then
        // +2, then 54 < 55 breaks, so the result is +2. A tie at the newest step returns 0.
        if (xs.size < 2) return 0
        var s = 0
        for (i in xs.indices.reversed()) {
            if (i == 0) break
            val up = xs[i] > xs[i - 1]; val down = xs[i] < xs[i - 1]
            when {
                s == 0 -> if (up) s = 1 else if (down) s = -1 else break
                up && s > 0 -> s++
                down && s < 0 -> s--
                else -> break
            }
        }
        return s
    }
    /** Canonical sleep debt for the latest day. */
    private fun sleepDebtMin(sorted: List<DailyMetric>, latest: DailyMetric): Double =
        DailyTruth.canonicalSleep(latest, sorted).debtMinutes ?: 0.0
    /**
     * Formats to one decimal place with US digits, so a ratio of 1.53 shows as 1.5.
     */
    private fun fmt2(x: Double) = String.format(java.util.Locale.US, "%.1f", x)
    /**
     * Negative values keep their own minus sign, and zero shows as "+0.0".
     */
    private fun fmtSigned(x: Double?) =
        if (x == null) "—" else (if (x >= 0) "+" else "") + String.format(java.util.Locale.US, "%.1f", x)
}
