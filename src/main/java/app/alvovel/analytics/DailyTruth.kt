/*
 * Turns one day's metrics, recent history, readiness, capacity, body-watch findings and a
 * prescription into a single daily verdict: a call, a limiter and guidance text for the user.
 * evaluate first builds a sleep picture with canonicalSleep and a load picture with loadTruth. It
 * then walks a fixed priority list, and the first rule that matches returns: user-reported
 * context, body signals and evidence quality, low capacity, sleep, training fatigue, and finally
 * the prescription. Every returned State carries the same sleep and load objects, whichever rule
 * fired. The object holds no mutable state, so each result depends only on the arguments.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * One authoritative interpretation of today.
 *
 * Reconciles sleep, load, body signals and the prescription into a single
 * daily call with its limiter and guidance.
 */
object DailyTruth {

    /**
     * Declaration order matters: evaluate compares ordinals against MAINTAIN to cap ambition. PUSH
     * (0) and TRAIN (1) count as above MAINTAIN (2), so reordering these constants would change
     * which calls get capped.
     */
    enum class Call { PUSH, TRAIN, MAINTAIN, EASY, REST, CALIBRATING }
    /**
     * NONE marks a day decided by the prescription alone. Every other value names the rule in
     * evaluate that cut the day short.
     */
    enum class Limiter {
        NONE, BODY_SIGNALS, SLEEP_DEBT, SLEEP_PRESSURE, LOAD_SPIKE,
        LOW_VARIETY, TRAINING_FATIGUE, LOW_CAPACITY, USER_CONTEXT, CALIBRATING
    }
    enum class LoadState { NEED_DATA, LOW_BASE, LOW, OPTIMAL, RAMPING, HIGH }

    /** Optional user-reported context. */
    data class AthleteContext(
        val sickSigns: Boolean = false,
        val painOrInjury: Boolean = false,
        val substantialFatigue: Boolean = false,
    ) {
        /**
         * All flags are false, so none of the user-context branches in evaluate can fire when this
         * default is passed.
         */
        companion object { val EMPTY = AthleteContext() }
    }

    /**
     * Both fields are null when there is no day or no usable sleep data. Debt is in minutes and
     * need is in hours.
     */
    data class SleepTruth(val needHours: Double?, val debtMinutes: Double?)

    /**
     * changeIndex is a 6–95 style score derived from ratio bands in loadTruth and is null only in
     * NEED_DATA. canAddLoad is true only for the LOW_BASE and OPTIMAL bands.
     */
    data class LoadTruth(
        val ratio: Double?,
        val monotony: Double?,
        val state: LoadState,
        val changeIndex: Int?,
        val label: String,
        val detail: String,
        val canAddLoad: Boolean,
    )

    /**
     * canTrainNormally and intensityAllowed are the two flags callers can act on. intensityAllowed
     * is true only on the TRAIN-from-low-variety path and on final PUSH or TRAIN calls.
     */
    data class State(
        val call: Call,
        val limiter: Limiter,
        val label: String,
        val title: String,
        val why: String,
        val doNow: String,
        val avoid: String,
        val improveTomorrow: String,
        val canTrainNormally: Boolean,
        val intensityAllowed: Boolean,
        val sleep: SleepTruth,
        val load: LoadTruth,
    )

    /**
     * Rules are checked in a fixed order, and the first match returns, so moving a block changes
     * which limiter wins. For example, a user who reports sick signs gets EASY even if the
     * prescription is PRIMED and body signals are elevated.
     */
    fun evaluate(
        day: DailyMetric?,
        recentDays: List<DailyMetric>,
        readiness: ReadinessEngine.Readiness,
        capacity: CapacityModel.State?,
        bodyWatch: BodyWatch.State,
        prescription: PrescriptionEngine.Prescription,
        athleteContext: AthleteContext = AthleteContext.EMPTY,
        evidenceQuality: CoachUncertainty.State? = null,
    ): State {
        /**
         * Sleep and load are built before the null-day check so that the calibrating state still
         * carries whatever history-based context exists. loadTruth can work from recentDays alone.
         */
        val sleep = canonicalSleep(day, recentDays, capacity)
        val load = loadTruth(day, recentDays, readiness)
        if (day == null) {
            return State(
                call = Call.CALIBRATING,
                limiter = Limiter.CALIBRATING,
                label = "Calibrating",
                title = "Building today's model",
                why = "Alvovel needs a scored day before it can make one confident daily call.",
                doNow = "Wear overnight and keep workouts logged.",
                avoid = "Avoid trusting one incomplete day.",
                improveTomorrow = "Another full night sharpens the baseline.",
                canTrainNormally = false,
                intensityAllowed = false,
                sleep = sleep,
                load = load,
            )
        }

        /**
         * A null capacity is treated as 100 in the checks below, so missing capacity never
         * triggers the low-capacity rules.
         */
        val capacityPct = capacity?.capacityPct
        val debt = sleep.debtMinutes

        // 1. Explicit user-reported safety context outranks device estimates.
        if (athleteContext.sickSigns) {
            return State(
                Call.EASY, Limiter.USER_CONTEXT, "Symptoms logged", "Keep today light",
                "You reported sick signs. Alvovel will not diagnose them, but hard training is a poor test while symptoms are present.",
                "Use easy movement only if it feels comfortable; rest if symptoms worsen.",
                "Avoid hard intensity while sick signs are present.",
                "Recheck symptoms and the next complete morning model before adding intensity.",
                false, false, sleep, load,
            )
        }
        /**
         * Pain is checked after sickness, so a user reporting both sees the sick-signs guidance.
         */
        if (athleteContext.painOrInjury) {
            return State(
                Call.MAINTAIN, Limiter.USER_CONTEXT, "Pain context", "Protect the affected area",
                "You reported pain or injury context, which wearable physiology cannot safely clear.",
                "Train around the affected area only if movement is comfortable and controlled.",
                "Avoid loading movements that reproduce or worsen pain.",
                "Track whether pain is improving; persistent or severe pain needs professional assessment.",
                false, false, sleep, load,
            )
        }
        // Reported fatigue only decides the day when recovery or capacity
        // also shows it.
        if (
            athleteContext.substantialFatigue &&
            ((day.recovery ?: 100.0) < 55.0 || (capacityPct ?: 100.0) < 55.0)
        ) {
            // Reached only when the user reports fatigue and measurements agree. A missing
            // recovery or capacity counts as 100. For example, fatigue with recovery 50 and no
            // capacity returns EASY, while fatigue with recovery 70 and capacity 80 falls through
            // to the later rules.
            return State(
                Call.EASY, Limiter.USER_CONTEXT, "Fatigue confirmed", "Your check-in confirms fatigue",
                "Your reported fatigue agrees with reduced physiological capacity today.",
                "Keep movement easy and use the warm-up as a stop-or-continue check.",
                "Avoid forcing intensity when both measured and reported fatigue agree.",
                "Prioritize food, hydration, sleep and lower non-training stress.",
                false, false, sleep, load,
            )
        }

        // 2. Body signals, evidence quality and low capacity come before the
        // sleep and load checks.
        if (bodyWatch.pattern == BodyWatch.Pattern.SYSTEMIC_SIGNAL_CHANGE &&
            bodyWatch.level == BodyWatch.Level.ELEVATED
        ) {
            // Only the ELEVATED level of a systemic change forces REST here. A lower level of the
            // same pattern continues down the list.
            return State(
                Call.REST, Limiter.BODY_SIGNALS, "Protect", "Elevated body signals",
                bodyWatch.detail,
                "Keep Exertion light and watch how you feel.",
                "Avoid hard intensity while signals are elevated.",
                "Prioritize sleep, food, hydration, and lower stress tonight.",
                false, false, sleep, load,
            )
        }

        /**
         * The return inside let leaves evaluate itself, because let is inline. The first listed
         * reason becomes the why text, with a generic line when the list is empty.
         */
        evidenceQuality
            ?.takeIf { it.blocksIntensity }
            ?.let { quality ->
                return State(
                    Call.MAINTAIN, Limiter.CALIBRATING,
                    "Conservative today", "Confirm the active baseline",
                    quality.reasons.firstOrNull()
                        ?: "Today's source evidence is not strong enough to authorize hard intensity.",
                    "Use easy or steady work and let the warm-up confirm how the body responds.",
                    "Avoid using a source transition or incomplete baseline to authorize hard work.",
                    "Keep the same primary wearable through another complete morning model.",
                    false, false, sleep, load,
                )
            }

        if (bodyWatch.pattern == BodyWatch.Pattern.AUTONOMIC_STRESS) {
            val level = bodyWatch.level
            // ELEVATED gives EASY with normal training disallowed. Any other level gives MAINTAIN
            // with normal training still allowed. Intensity is off in both cases.
            return State(
                if (level == BodyWatch.Level.ELEVATED) Call.EASY else Call.MAINTAIN,
                Limiter.BODY_SIGNALS,
                if (level == BodyWatch.Level.ELEVATED) "Go easy today" else "Watch today",
                bodyWatch.title,
                bodyWatch.detail,
                bodyWatch.action,
                "Avoid high intensity until HRV and resting HR move back toward baseline.",
                "Use sleep, hydration, food, and lower stress to see if morning HRV/RHR rebound.",
                level != BodyWatch.Level.ELEVATED, false, sleep, load,
            )
        }
        if (bodyWatch.pattern == BodyWatch.Pattern.OVERREACHING) {
            val level = bodyWatch.level
            // Same level split as the autonomic branch, but attributed to LOAD_SPIKE, since
            // overreaching is a load finding.
            return State(
                if (level == BodyWatch.Level.ELEVATED) Call.EASY else Call.MAINTAIN,
                Limiter.LOAD_SPIKE,
                if (level == BodyWatch.Level.ELEVATED) "Deload" else "Control",
                bodyWatch.title,
                bodyWatch.detail,
                bodyWatch.action,
                "Avoid bonus volume or a second hard peak.",
                "Build variation before adding more load.",
                level != BodyWatch.Level.ELEVATED, false, sleep, load,
            )
        }
        /**
         * Below 35% capacity the day is REST. Capacity between 35 and 55 is handled later by
         * capping the prescription at MAINTAIN.
         */
        if ((capacityPct ?: 100.0) < 35.0) {
            return State(
                Call.REST, Limiter.LOW_CAPACITY, "Restore", "Capacity is low",
                capacity?.coachLine ?: "Capacity is below the range where hard training is useful.",
                "Use restoration only: walk, mobility, hydration, food, and an earlier night.",
                "Avoid forcing intensity when usable capacity is low.",
                "Improve the start point with sleep and lower late-day stress.",
                false, false, sleep, load,
            )
        }

        // 3. Sleep debt and sleep pressure are handled as separate limiters.
        if (bodyWatch.pattern == BodyWatch.Pattern.SLEEP_DEBT) {
            // Debt of 120 minutes or more escalates even when the body-watch level is lower. For
            // example, 90 min at a non-elevated level gives MAINTAIN and allows normal training,
            // while 130 min gives EASY.
            val advanced = bodyWatch.level == BodyWatch.Level.ELEVATED || (debt ?: 0.0) >= 120.0
            return State(
                if (advanced) Call.EASY else Call.MAINTAIN,
                Limiter.SLEEP_DEBT,
                if (bodyWatch.title == "Recovery debt") "Recovery debt" else "Sleep debt",
                bodyWatch.title,
                bodyWatch.detail,
                bodyWatch.action,
                "Avoid intervals, sustained Zone 3+, and late caffeine today.",
                debt?.let { "Recover ${it.roundToInt()} min of sleep debt over the next nights." }
                    ?: "Move bedtime earlier before adding more load.",
                !advanced, false, sleep, load,
            )
        }
        /**
         * The sleep-debt threshold also applies without a SLEEP_DEBT pattern. debt is non-null
         * inside this branch because a null debt is compared as 0.
         */
        if ((debt ?: 0.0) >= 120.0) {
            return State(
                Call.EASY, Limiter.SLEEP_DEBT, "Recover tonight", "Sleep debt is limiting you",
                "You are about ${debt!!.roundToInt()} min below your current sleep need.",
                "Keep training controlled and make bedtime the main recovery session.",
                "Avoid intervals, sustained Zone 3+, and late caffeine today.",
                "Recover ${debt.roundToInt()} min of sleep debt over the next nights.",
                false, false, sleep, load,
            )
        }
        /**
         * Sleep pressure is checked only after debt, so a day with both reports SLEEP_DEBT.
         */
        if (bodyWatch.pattern == BodyWatch.Pattern.SLEEP_PRESSURE) {
            return State(
                Call.EASY, Limiter.SLEEP_PRESSURE, "Wind down", bodyWatch.title,
                bodyWatch.detail, bodyWatch.action,
                "Avoid late intensity and high-stimulation work.",
                "A short nap can help today, but protect bedtime.",
                false, false, sleep, load,
            )
        }
        /**
         * When training fatigue appears but the load ratio sits in the optimal band, the problem
         * is treated as sameness, not overload. Capacity of 55 or more keeps TRAIN and allows
         * intensity; below that the call drops to MAINTAIN.
         */
        if (bodyWatch.pattern == BodyWatch.Pattern.TRAINING_FATIGUE &&
            load.state == LoadState.OPTIMAL
        ) {
            return State(
                if ((capacityPct ?: 100.0) >= 55.0) Call.TRAIN else Call.MAINTAIN,
                Limiter.LOW_VARIETY, "Vary load", "Low training variety",
                "Exertion balance is not spiking, but recent days look very similar.",
                "You can train if signals feel good; make the day clearly easy or clearly purposeful.",
                "Avoid repeating the same medium-hard day again.",
                "Add more contrast between hard and easy days.",
                true, (capacityPct ?: 100.0) >= 55.0, sleep, load,
            )
        }
        /**
         * Training fatigue outside the optimal band holds training steady: normal training is
         * allowed but intensity is not.
         */
        if (bodyWatch.pattern == BodyWatch.Pattern.TRAINING_FATIGUE) {
            return State(
                Call.MAINTAIN, Limiter.TRAINING_FATIGUE, "Hold", bodyWatch.title,
                bodyWatch.detail, bodyWatch.action,
                "Avoid bonus sets or extra intervals after the planned work.",
                "Follow today's load with a lower-demand day.",
                true, false, sleep, load,
            )
        }

        // A completed Exertion day holds training steady without stopping it.
        if (bodyWatch.pattern == BodyWatch.Pattern.COMPLETED_EXERTION) {
            // Shares the TRAINING_FATIGUE limiter with the branch above, but its tomorrow advice
            // depends on body signals worsening.
            return State(
                Call.MAINTAIN, Limiter.TRAINING_FATIGUE, "Hold", bodyWatch.title,
                bodyWatch.detail, bodyWatch.action,
                "Avoid bonus sets or extra intervals after the planned work.",
                "Follow today's load with a lower-demand day if body signals also worsen.",
                true, false, sleep, load,
            )
        }

        // 4. Use the shared prescription for training permission, but let
        // objective capacity cap only its ambition.
        var call = fromPrescription(prescription.state)
        /**
         * Only PUSH and TRAIN are lowered. For example, capacity 50 with a PRIMED prescription
         * becomes MAINTAIN, while EASY or REST from the prescription pass through unchanged.
         */
        if ((capacityPct ?: 100.0) < 55.0 && call.ordinal < Call.MAINTAIN.ordinal) {
            call = Call.MAINTAIN
        }
        /**
         * The label comes from getLabel, the title from the inline mapping, and the why and doNow
         * text straight from the prescription. A CALIBRATING prescription ends here with
         * Limiter.NONE and both permission flags false.
         */
        return State(
            call,
            Limiter.NONE,
            getLabel(call),
            when (call) {
                Call.PUSH -> "Push window open"
                Call.TRAIN -> "Quality work open"
                Call.MAINTAIN -> "Train steady"
                Call.EASY -> "Go easy today"
                Call.REST -> "Rest today"
                Call.CALIBRATING -> "Calibrating"
            },
            prescription.why,
            prescription.session,
            avoidFor(call),
            "Keep bedtime consistent and match tomorrow's first session to morning signals.",
            call in setOf(Call.PUSH, Call.TRAIN, Call.MAINTAIN),
            call in setOf(Call.PUSH, Call.TRAIN),
            sleep, load,
        )
    }

    /**
     * Capacity-model figures win when either one is present, and both are returned as given, so
     * one field may stay null. The fallback estimate is used only when the model supplies neither.
     */
    fun canonicalSleep(
        day: DailyMetric?,
        recentDays: List<DailyMetric>,
        capacity: CapacityModel.State? = null,
        ageYears: Double? = null,
    ): SleepTruth {
        if (day == null) {
            return SleepTruth(null, null)
        }
        val need = capacity?.sleepNeedHours
        val debt = capacity?.sleepDebtMinutes
        if (need != null || debt != null) {
            return SleepTruth(need, debt)
        }

        // Without a capacity model, estimate need from prior nights. Nights
        // with no recorded sleep count as missing rather than as zero sleep.
        val actualHours = day.totalSleepMin?.takeIf { it > 0.0 }?.div(60.0)
        // Only nights strictly before the target day feed the need estimate, so today's own sleep
        // does not set the bar it is measured against.
        val priors = recentDays
            .filter { it.day < day.day }
            .mapNotNull { metric -> metric.totalSleepMin?.takeIf { it > 0.0 }?.div(60.0) }
        // With no sleep today and no prior nights, there is nothing to estimate from. If only
        // priors exist, need is estimated but debt stays null.
        if (actualHours == null && priors.isEmpty()) {
            return SleepTruth(null, null)
        }
        val personalNeed = RestScorer.personalNeedHours(
            recentAsleepHours = priors,
            dayStrain = loadBeforeSleep(day, recentDays),
            ageYears = ageYears,
        )
        // Debt is need minus actual sleep, in minutes, floored at zero. For example, a need of 8.0
        // h and 7.0 h slept gives 60 min; 8.5 h slept gives 0.
        val fallbackDebt = actualHours?.let { ((personalNeed - it) * 60.0).coerceAtLeast(0.0) }
        return SleepTruth(personalNeed, fallbackDebt)
    }

    fun loadTruth(
        day: DailyMetric?,
        recentDays: List<DailyMetric>,
        readiness: ReadinessEngine.Readiness? = null,
    ): LoadTruth {
        // distinctBy keeps the first entry per day. If recentDays already contains today, that
        // copy is kept and the day argument is dropped.
        val series = (recentDays + listOfNotNull(day))
            .distinctBy { it.day }
        // Only compute the recent-load fallback when readiness is absent.
        val context = if (readiness == null) RecentLoadContext.evaluate(series, day?.day) else null
        // When readiness is present, its values are used even if acwr is null. That case yields
        // NEED_DATA rather than falling back to the recent-load context.
        val ratio = readiness?.acwr ?: context?.ratio
        val monotony = readiness?.monotony ?: context?.monotony
        // With readiness present, low variety is flagged either by its own flag or by a monotony
        // of 3.0 or more.
        val lowVariety = readiness?.let { it.lowVariety || (it.monotony ?: 0.0) >= 3.0 }
            ?: context?.lowVariety
            ?: false

        if (ratio == null) {
            return LoadTruth(
                null, monotony, LoadState.NEED_DATA, null, "Need data",
                "Alvovel needs more Exertion history to compare recent load with your base.",
                false,
            )
        }
        return when {
            // Below 0.70 the index is fixed at 32, the top of the low-base range.
            ratio < 0.70 -> LoadTruth(
                ratio, monotony, LoadState.LOW_BASE, 32, "Low base",
                "Your 7-day Exertion is below your 28-day base.", true,
            )
            // The index rises linearly as the ratio falls from 0.80 to 0.70. For example, a ratio
            // of 0.75 gives 18 + 7 = 25.
            ratio < 0.80 -> LoadTruth(
                ratio, monotony, LoadState.LOW_BASE,
                (18 + ((0.80 - ratio) / 0.10 * 14.0)).roundToInt().coerceIn(18, 32), "Low base",
                "Your load base is easing; rebuild progressively.", true,
            )
            // The index is 6 at a ratio of 1.05 and grows with distance from it, reaching 15 at
            // either edge (0.80 or 1.30). Low variety lifts it to at least 12.
            ratio <= 1.30 -> LoadTruth(
                ratio, monotony, LoadState.OPTIMAL,
                (6 + ((abs(ratio - 1.05) / 0.25).coerceIn(0.0, 1.0) * 9.0)).roundToInt()
                    .let { if (lowVariety) it.coerceAtLeast(12) else it },
                if (lowVariety) "Low variety" else "Low",
                if (lowVariety) {
                    "Your last 7 days are ${loadChangeText(ratio)}, but recent days are too similar."
                } else {
                    "Your last 7 days are ${loadChangeText(ratio)}. This is training context, not an injury probability."
                },
                true,
            )
            // The index maps ratios 1.30–1.50 onto 35–60. For example, 1.45 gives about 35 +
            // 18.75, which rounds to 54.
            ratio <= 1.50 -> LoadTruth(
                ratio, monotony, LoadState.RAMPING,
                (35 + ((ratio - 1.30) / 0.20 * 25.0)).roundToInt().coerceIn(35, 60), "Rising",
                "Your last 7 days are ${loadChangeText(ratio)}. Confirm fatigue and performance before adding more.",
                false,
            )
            else -> LoadTruth(
                ratio, monotony, LoadState.HIGH,
                (70 + (((ratio - 1.50) / 0.50).coerceIn(0.0, 1.0) * 25.0)).roundToInt(),
                "Large change",
                "Your last 7 days are ${loadChangeText(ratio)}. Alvovel restricts training only when fatigue or body signals also agree.",
                false,
            )
        }
    }

    /**
     * RECOVER and EASE both collapse to EASY, so the distinction between them is lost in the daily
     * call.
     */
    private fun fromPrescription(state: PrescriptionEngine.State): Call = when (state) {
        PrescriptionEngine.State.PRIMED -> Call.PUSH
        PrescriptionEngine.State.PRODUCTIVE -> Call.TRAIN
        PrescriptionEngine.State.MAINTAIN -> Call.MAINTAIN
        PrescriptionEngine.State.RECOVER,
        PrescriptionEngine.State.EASE -> Call.EASY
        PrescriptionEngine.State.REST -> Call.REST
        PrescriptionEngine.State.CALIBRATING -> Call.CALIBRATING
    }

    /**
     * The label is the short headline. For EASY, REST and CALIBRATING it matches the title used in
     * evaluate.
     */
    private fun getLabel(call: Call): String = when (call) {
        Call.PUSH -> "Hard training available"
        Call.TRAIN -> "Quality training today"
        Call.MAINTAIN -> "Train steady today"
        Call.EASY -> "Go easy today"
        Call.REST -> "Rest today"
        Call.CALIBRATING -> "Calibrating"
    }

    /**
     * Each call gets one avoid line. EASY reuses the intensity restrictions from the sleep-debt
     * branches and adds heavy failure sets.
     */
    private fun avoidFor(call: Call): String = when (call) {
        Call.PUSH -> "Avoid extra hard volume after the main session."
        Call.TRAIN -> "Avoid adding a second hard session or training to failure."
        Call.MAINTAIN -> "Avoid all-out intervals, max-effort tests, and failure sets."
        Call.EASY -> "Avoid intervals, sustained Zone 3+, and heavy sets to failure."
        Call.REST -> "Avoid training today; keep movement gentle and optional."
        Call.CALIBRATING -> "Avoid using an incomplete day to set training intensity."
    }

    /**
     * Uses the strain of the most recent prior day. If that strain is null, it uses the mean of
     * non-null strains over the last seven prior days. If none of those has strain, or there are
     * no prior days, it uses today's strain, which may itself be null.
     */
    private fun loadBeforeSleep(day: DailyMetric, recentDays: List<DailyMetric>): Double? {
        val priorStrains = recentDays
            .filter { it.day < day.day }
            .sortedBy { it.day }
        return priorStrains
            .lastOrNull()
            ?.strain
            ?: priorStrains.takeLast(7).mapNotNull { it.strain }.average().takeIf {
                // This guard discards the average when every value is null, since averaging an
                // empty list yields NaN rather than null.
                priorStrains.takeLast(7).any { it.strain != null }
            }
            ?: day.strain
    }

    private fun averageOrNull(values: List<Double>): Double? =
        values.takeIf { it.isNotEmpty() }?.average()

    /**
     * The ratio is turned into a rounded percentage against the 28-day base. For example, 1.12
     * gives "12% above", and 0.90 gives "10% below".
     */
    private fun loadChangeText(ratio: Double): String {
        val percentChange = ((ratio - 1.0) * 100.0).roundToInt()
        return when {
            percentChange > 0 -> "$percentChange% above your 28-day average"
            percentChange < 0 -> "${-percentChange}% below your 28-day average"
            else -> "equal to your 28-day average"
        }
    }
}
