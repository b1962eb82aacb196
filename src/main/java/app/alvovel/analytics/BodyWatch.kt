/*
 * Turns one day's metrics, the days before it, a readiness result and an optional capacity state
 * into a single watch state with a level, a pattern, text and up to three chips. evaluate computes
 * shared inputs first, such as sleep debt, strain, vital anomaly chips and autonomic stress. It
 * then tests the patterns in a fixed priority order and returns the first that matches, so an
 * earlier branch hides every later one. The private helpers read only days dated before the
 * evaluated day, so today's values never feed their own baselines.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.util.Locale
import kotlin.math.roundToInt

object BodyWatch {
    /**
     * Counts prior nights that have both a valid HRV and a valid resting HR; below this, a modest
     * shift is reported as calibrating rather than as stress.
     */
    private const val MIN_AUTONOMIC_BASELINE_DAYS = 7

    enum class Level { NORMAL, WATCH, ELEVATED }
    /**
     * Each value names the branch of evaluate that produced the state.
     */
    enum class Pattern {
        CLEAR,
        SYSTEMIC_SIGNAL_CHANGE,
        AUTONOMIC_STRESS,
        OVERREACHING,
        SLEEP_DEBT,
        SLEEP_PRESSURE,
        TRAINING_FATIGUE,
        COMPLETED_EXERTION,
        CALIBRATING,
    }

    /**
     * Branches either build at most three chips or trim them with take(3).
     */
    data class State(
        val level: Level,
        val pattern: Pattern,
        val title: String,
        val detail: String,
        val action: String,
        val chips: List<String>,
    )

    fun evaluate(
        day: DailyMetric?,
        recentDays: List<DailyMetric>,
        readiness: ReadinessEngine.Readiness,
        capacity: CapacityModel.State?,
    ): State {
        /**
         * With no day to score, nothing else can be derived, so this placeholder comes before any
         * other work.
         */
        if (day == null) return State(
            Level.WATCH,
            Pattern.CALIBRATING,
            "Building your watchlist",
            "Alvovel needs a scored day before it can separate fatigue, sleep debt and body-signal risk.",
            "Wear the strap tonight and keep logging how you feel.",
            listOf("Needs today"),
        )

        /**
         * Drops days dated after the evaluated day; if nothing is left, today alone stands in so
         * the helpers still get a non-empty list.
         */
        val relevantDays = recentDays.filter { it.day <= day.day }.ifEmpty { listOf(day) }
        val signalWatch = CorrelatedSignalWatch.evaluate(relevantDays)
        /**
         * Only readiness signals whose keys are in SKIN_SLEEP_SIGNAL_KEYS and that are flagged BAD
         * or WATCH count here; they are paired with vital chips in the systemic check below.
         */
        val skinSleepSignals = readiness.signals.filter {
            it.key in SKIN_SLEEP_SIGNAL_KEYS &&
                (it.flag == ReadinessEngine.Flag.BAD || it.flag == ReadinessEngine.Flag.WATCH)
        }
        val vitalChips = vitalAnomalyChips(day, relevantDays)
        /**
         * Uses the capacity model's debt when it has one and otherwise falls back to the local
         * estimate, which may itself be null.
         */
        val sleepDebt = capacity?.sleepDebtMinutes ?: estimatedSleepDebtMinutes(day, relevantDays)
        val acwr = readiness.acwr
        val monotony = readiness.monotony
        /**
         * A monotony of 3.0 or more counts as low variety even when readiness does not set the
         * flag.
         */
        val lowVariety = readiness.lowVariety || (monotony ?: 0.0) >= 3.0

        /**
         * Today's strain is clamped to 0..100, while the most recent earlier day is only checked
         * to be finite. latestStrain keeps the larger of the two, so a hard day yesterday still
         * counts as recent load.
         */
        val todayStrain = day.strain?.takeIf { it.isFinite() }?.coerceIn(0.0, 100.0)
        val yesterdayStrain = relevantDays
            .filter { it.day < day.day }
            .maxByOrNull { it.day }
            ?.strain
            ?.takeIf { it.isFinite() }
        val latestStrain = listOfNotNull(todayStrain, yesterdayStrain).maxOrNull()
        val capacityPct = capacity?.capacityPct
        val autonomicStress = autonomicStress(day, relevantDays, readiness)

        /**
         * A correlated-signal finding triggers this alone. Vital chips need a second item, such as
         * a skin temperature chip plus a flagged hrv signal, or a skin temperature chip plus an
         * SpO2 chip.
         */
        if (signalWatch != null || (vitalChips.isNotEmpty() && skinSleepSignals.size + vitalChips.size >= 2)) {
            return State(
                Level.ELEVATED,
                Pattern.SYSTEMIC_SIGNAL_CHANGE,
                "Elevated body signals",
                signalWatch ?: skinSleepSignals.take(2).joinToString(" and ") { "${it.label} ${it.detail}" },
                "Keep Exertion light today and watch how you feel. Alvovel cannot identify the cause; seek care for severe or concerning symptoms.",
                (skinSleepSignals.map { it.label } + vitalChips).distinct().take(3),
            )
        }

        /**
         * A null result means no autonomic pattern, and evaluation falls through to the workload
         * checks.
         */
        autonomicStress?.let { stress ->
            if (stress.calibrating) {
                return State(
                    Level.WATCH,
                    Pattern.CALIBRATING,
                    "HRV/RHR baseline forming",
                    stress.detail,
                    "Keep wearing this source overnight. Alvovel needs a few more HRV/RHR nights before calling this elevated.",
                    stress.chips.take(3),
                )
            }
            // The direct protect triggers use stricter cutoffs (recovery below 45, capacity below
            // 50). moderateBodyContext accepts softer ones (below 55 or below 60), but only with
            // high recent load and a two-signal shift.
            val recentHighLoad = (latestStrain ?: 0.0) >= 55.0
            val poorRecovery = (day.recovery ?: 100.0) < 45.0
            val lowCapacity = (capacityPct ?: 100.0) < 50.0
            val sleepDebtLimited = (sleepDebt ?: 0.0) >= 90.0
            val moderateBodyContext = recentHighLoad && stress.moderate && (
                (day.recovery ?: 100.0) < 55.0 ||
                    (capacityPct ?: 100.0) < 60.0
                )
            val protect = stress.high && (
                vitalChips.isNotEmpty() ||
                    poorRecovery ||
                    lowCapacity ||
                    sleepDebtLimited ||
                    moderateBodyContext
                )
            // Names yesterday when its strain is at least today's, with a missing today treated as
            // 0. For example, yesterday 62 and today 40 give " after yesterday's Exertion 62".
            val loadContext = when {
                recentHighLoad && yesterdayStrain != null && yesterdayStrain >= (todayStrain ?: 0.0) ->
                    " after yesterday's Exertion ${yesterdayStrain.roundToInt()}"
                recentHighLoad && todayStrain != null ->
                    " with today's Exertion ${todayStrain.roundToInt()}"
                else -> ""
            }
            return State(
                if (protect) Level.ELEVATED else Level.WATCH,
                Pattern.AUTONOMIC_STRESS,
                "HRV/RHR watch",
                "${stress.detail}$loadContext.",
                if (protect) {
                    "Keep intensity easy today and let HRV/RHR normalize before another hard push."
                } else {
                    "Start with an easy 10-minute warm-up. Continue controlled training if heart rate and effort feel normal."
                },
                (stress.chips + listOfNotNull(latestStrain?.takeIf { recentHighLoad }?.let { "Exertion ${it.roundToInt()}" })).take(3),
            )
        }

        /**
         * highAcute needs ACWR of at least 1.5 plus one vulnerable context. watchAcute fires at
         * 1.3 only when capacity is below 55. For example, ACWR 1.4 with capacity 50 gives a WATCH
         * overreaching state.
         */
        val highAcute = acwr != null && acwr >= 1.5 &&
            ((capacityPct ?: 100.0) < 60.0 || (day.recovery ?: 100.0) < 55.0 || skinSleepSignals.isNotEmpty())
        val watchAcute = acwr != null && acwr >= 1.3 && (capacityPct ?: 100.0) < 55.0
        /**
         * Repetitive training with a hard day, meaning strain of at least 55, counts when ACWR is
         * at least 1.2, with a missing ACWR treated as 1.0, or when capacity or recovery is low.
         */
        val repeatedGrind = lowVariety &&
            (todayStrain ?: 0.0) >= 55.0 &&
            ((acwr ?: 1.0) >= 1.2 || (capacityPct ?: 100.0) < 60.0 || (day.recovery ?: 100.0) < 55.0)
        if (highAcute || watchAcute || repeatedGrind) {
            // Only highAcute raises the level to ELEVATED; the other two triggers stay at WATCH.
            val protect = highAcute
            val trainingDetail = if (acwr != null) {
                "Recent Exertion is running ${fmt1(acwr)}x your longer-term norm."
            } else {
                "Exertion has been repetitive while recovery context is vulnerable."
            }
            return State(
                if (protect) Level.ELEVATED else Level.WATCH,
                Pattern.OVERREACHING,
                acwr?.let { "Recent Exertion is ${fmt1(it)}x your norm" } ?: "Training pattern needs more variation",
                trainingDetail,
                if (protect) "Avoid intensity today. Choose easy aerobic, technique work, or a deload." else "Keep intensity controlled and add more day-to-day variation before loading again.",
                listOfNotNull(
                    acwr?.let { "Exertion ${fmt1(it)}x" },
                    if (monotony != null) "Low variety" else null,
                    if (protect) "Recovery context" else "Control",
                ).take(3),
            )
        }

        /**
         * 75 minutes of debt starts a WATCH and 120 or more makes it ELEVATED. For example, a
         * 480-minute need with 400 minutes slept gives 80, which is a WATCH.
         */
        if (sleepDebt != null && sleepDebt >= 75.0) {
            val compoundRisk = (latestStrain ?: 0.0) >= 55.0
            return State(
                if (sleepDebt >= 120.0) Level.ELEVATED else Level.WATCH,
                Pattern.SLEEP_DEBT,
                if (compoundRisk) "Recovery debt" else "Sleep debt is limiting you",
                if (compoundRisk) {
                    "Low sleep plus meaningful Exertion is stacking recovery debt."
                } else {
                    "You are about ${sleepDebt.roundToInt()} min below your current sleep need."
                },
                "Keep training controlled and make tonight the main recovery session.",
                listOfNotNull(
                    "${sleepDebt.roundToInt()} min debt",
                    latestStrain?.takeIf { compoundRisk }?.let { "Exertion ${it.roundToInt()}" },
                    "Earlier night",
                ).take(3),
            )
        }

        /**
         * Low variety reaches this point only when no earlier branch matched; it is reported here
         * while ACWR is missing or below 1.3.
         */
        if (lowVariety && (acwr == null || acwr < 1.3)) {
            return State(
                Level.WATCH,
                Pattern.TRAINING_FATIGUE,
                "Low training variety",
                "Exertion balance is not spiking, but recent days look very similar. More contrast helps separate hard work from recovery.",
                "Use Today's call as the final intensity gate; if it stays green, vary intensity or make one day clearly easier.",
                listOf("Low variety", acwr?.let { "Exertion ${fmt1(it)}x" } ?: "Balance ok", "Vary load"),
            )
        }

        /**
         * A missing capacity state counts as 0 drain, so this branch cannot fire without one.
         */
        val timeAwake = capacity?.timeAwakeDrainPct ?: 0.0
        if (timeAwake >= 6.0) {
            return State(
                Level.WATCH,
                Pattern.SLEEP_PRESSURE,
                "Long day fatigue",
                capacity?.hoursAwake?.let {
                    "You have been awake about ${it.roundToInt()} hours, so sleep pressure is building."
                } ?: "Time awake is adding sleep pressure even without a hard workout.",
                "Avoid late intensity, keep the evening calm, and protect your next sleep window.",
                listOfNotNull(
                    capacity?.hoursAwake?.let { "${it.roundToInt()}h awake" },
                    capacity?.napGainPct?.takeIf { it >= 1.0 }?.let { "Nap helped +${it.roundToInt()}" },
                    "Sleep pressure",
                ).take(3),
            )
        }

        /**
         * Either a large activity share of the capacity drain or strain of at least 70 counts as a
         * finished workout, not as a warning.
         */
        val completedExertion = (capacity?.activityDrainPct ?: 0.0) >= 22.0 || (todayStrain ?: 0.0) >= 70.0
        if (completedExertion) {
            return State(
                Level.WATCH,
                Pattern.COMPLETED_EXERTION,
                "Workout load recorded",
                "Capacity is mostly being spent by today's Exertion, not by body-signal warnings.",
                "Stop adding hard work once the planned session is complete.",
                listOfNotNull(todayStrain?.let { "Exertion ${it.roundToInt()}" }, "Work completed").take(3),
            )
        }

        /**
         * Reached only when every earlier pattern check has failed.
         */
        return State(
            Level.NORMAL,
            Pattern.CLEAR,
            "No major watch flags",
            "Body signals, workload and sleep debt do not show a strong risk pattern right now.",
            "Follow Today's Call and adjust by feel during training.",
            listOf("Vitals steady", "No strong pattern"),
        )
    }

    private data class AutonomicStress(
        val moderate: Boolean,
        val high: Boolean,
        val calibrating: Boolean,
        val detail: String,
        val chips: List<String>,
    )

    /**
     * Returns null when HRV and resting HR show no qualifying shift. Otherwise it returns either a
     * calibrating result or a result with moderate and high grades for evaluate to combine with
     * load and recovery context.
     */
    private fun autonomicStress(
        day: DailyMetric,
        recentDays: List<DailyMetric>,
        readiness: ReadinessEngine.Readiness,
    ): AutonomicStress? {
        /**
         * Baselines use only days before today, sorted by date, with non-finite or non-positive
         * readings turned into null.
         */
        val priorDays = recentDays.filter { it.day < day.day }.sortedBy { it.day }
        val hrvBaseline = Baselines.foldHistory(
            VitalBands.calendarSeries(
                priorDays.map { it.day to it.avgHrv?.takeIf { value -> value.isFinite() && value > 0.0 } },
                day.day,
            ),
            Baselines.hrvCfg,
        )
        val restingHrBaseline = Baselines.foldHistory(
            VitalBands.calendarSeries(
                priorDays.map { it.day to (it.restingHr?.toDouble()?.takeIf { value -> value.isFinite() && value > 0.0 }) },
                day.day,
            ),
            Baselines.restingHRCfg,
        )
        /**
         * A baseline is used only when its fold reports it usable; otherwise the matching drop or
         * rise stays null and the readiness flags act as the fallback below.
         */
        val hrvBaselineMs = hrvBaseline.baseline.takeIf { hrvBaseline.usable }
        val restingHrBaselineBpm = restingHrBaseline.baseline.takeIf { restingHrBaseline.usable }
        val baselineDays = priorDays.count {
            it.avgHrv?.takeIf { value -> value.isFinite() && value > 0.0 } != null &&
                it.restingHr?.toDouble()?.takeIf { value -> value.isFinite() && value > 0.0 } != null
        }

        val todayHr = day.avgHrv?.takeIf { it.isFinite() && it > 0.0 }
        val todayRhr = day.restingHr?.toDouble()?.takeIf { it.isFinite() && it > 0.0 }
        /**
         * Positive means HRV fell. For example, a baseline of 60 ms and a reading of 51 ms give a
         * 15% drop.
         */
        val hrvDropPct = if (hrvBaselineMs != null && todayHr != null) {
            ((hrvBaselineMs - todayHr) / hrvBaselineMs) * 100.0
        } else null
        val rhrRise = if (restingHrBaselineBpm != null && todayRhr != null) {
            todayRhr - restingHrBaselineBpm
        } else null
        val modestChange = (hrvDropPct ?: 0.0) >= 10.0 || (rhrRise ?: 0.0) >= 3.0
        /**
         * Applies only with 1 to 6 paired nights. With zero nights, the code skips this branch and
         * relies on the readiness flags and whatever baselines are usable.
         */
        if (baselineDays in 1 until MIN_AUTONOMIC_BASELINE_DAYS && modestChange) {
            val needed = MIN_AUTONOMIC_BASELINE_DAYS - baselineDays
            val chips = listOfNotNull(
                "$baselineDays/7 nights",
                hrvDropPct?.let { "HRV -${it.roundToInt()}%" },
                rhrRise?.takeIf { it >= 1.0 }?.let { "RHR +${it.roundToInt()}" },
            )
            return AutonomicStress(
                moderate = false,
                high = false,
                calibrating = true,
                detail = "This source has only $baselineDays prior HRV/RHR baseline nights. The signal moved, but Alvovel needs $needed more before using strong stress language.",
                chips = chips.ifEmpty { listOf("Baseline forming") },
            )
        }
        val hrvFlag = readiness.signals.firstOrNull { it.key == "hrv" }
        val rhrFlag = readiness.signals.firstOrNull { it.key == "rhr" }

        /**
         * Each signal counts as shifted either by its numeric threshold or by its readiness flag,
         * so a flag alone can qualify a signal without any baseline.
         */
        val hrvMenu = (hrvDropPct ?: 0.0) >= 10.0 ||
            hrvFlag?.flag == ReadinessEngine.Flag.WATCH ||
            hrvFlag?.flag == ReadinessEngine.Flag.BAD
        val hrvLarge = (hrvDropPct ?: 0.0) >= 20.0 || hrvFlag?.flag == ReadinessEngine.Flag.BAD
        val rhrElevated = (rhrRise ?: 0.0) >= 3.0 ||
            rhrFlag?.flag == ReadinessEngine.Flag.WATCH ||
            rhrFlag?.flag == ReadinessEngine.Flag.BAD
        val rhrLarge = (rhrRise ?: 0.0) >= 7.0 || rhrFlag?.flag == ReadinessEngine.Flag.BAD
        if (!hrvMenu && !rhrElevated) return null

        /**
         * For example, a 15% HRV drop with a +5 bpm rise makes both signals count, so the result
         * is moderate. Neither value crosses its large threshold, but together they meet the
         * 15%-and-5-bpm combination, so the result is also high.
         */
        val twoSignalStress = hrvMenu && rhrElevated
        // A single modest signal is not enough; it needs a partner signal or a large shift.
        if (!twoSignalStress && !hrvLarge && !rhrLarge) return null
        val highRisk = hrvLarge || rhrLarge || ((hrvDropPct ?: 0.0) >= 15.0 && (rhrRise ?: 0.0) >= 5.0)
        /**
         * Numeric chips come first and the flag label is the fallback; an RHR rise under 1 bpm
         * also falls back to the flag label.
         */
        val chips = listOfNotNull(
            hrvDropPct?.let { "HRV -${it.roundToInt()}%" } ?: hrvFlag?.label,
            rhrRise?.takeIf { it >= 1.0 }?.let { "RHR +${it.roundToInt()}" } ?: rhrFlag?.label,
        )
        val detailParts = listOfNotNull(
            hrvDropPct?.let { "HRV is ${it.roundToInt()}% below baseline" } ?: hrvFlag?.let { "HRV is ${it.detail}" },
            rhrRise?.takeIf { it >= 1.0 }?.let { "resting HR is +${it.roundToInt()} bpm" } ?: rhrFlag?.let { "resting HR is ${it.detail}" },
        )
        return AutonomicStress(
            moderate = twoSignalStress,
            high = highRisk,
            calibrating = false,
            detail = detailParts.joinToString(" and ").ifBlank { "HRV and resting heart rate are outside your baseline" },
            chips = chips.ifEmpty { listOf("HRV/RHR") },
        )
    }

    /**
     * Adds a skin temperature chip at a deviation of 0.6 C or more and an SpO2 chip when today is
     * below 95% and at least 2 points under the baseline.
     */
    private fun vitalAnomalyChips(day: DailyMetric, recentDays: List<DailyMetric>): List<String> {
        val chips = mutableListOf<String>()
        day.skinTempDevC?.takeIf { it >= 0.6 }?.let {
            chips.add("Skin temp +${fmt1(it)}C")
        }
        val spo2 = day.spo2Pct?.takeIf { it.isFinite() && it in 70.0..100.0 }
        // The baseline averages in-range readings from up to the last 30 prior days and needs at
        // least 7 of them. For example, a baseline of 97.2 and a reading of 94.5 give "SpO2 -3 vs
        // baseline".
        val baseline = recentDays
            .filter { it.day < day.day }
            .sortedBy { it.day }
            .takeLast(30)
            .mapNotNull { it.spo2Pct?.takeIf { value -> value.isFinite() && value in 70.0..100.0 } }
            .takeIf { it.size >= 7 }
            ?.average()
        if (spo2 != null && baseline != null && spo2 < 95.0 && spo2 <= baseline - 2.0) {
            chips.add("SpO2 -${(baseline - spo2).roundToInt()} vs baseline")
        }
        return chips
    }

    /**
     * Returns null when today has no positive sleep total. Prior nights are passed in hours, and
     * the need in hours is converted back to minutes.
     */
    private fun estimatedSleepDebtMinutes(day: DailyMetric, recentDays: List<DailyMetric>): Double? {
        val sleepMin = day.totalSleepMin?.takeIf { it > 0.0 } ?: return null
        val recentSleep = recentDays
            .filter { it.day < day.day }
            .mapNotNull { it.totalSleepMin?.takeIf { value -> value > 0.0 }?.let { minutes -> minutes / 60.0 } }
        val needHours = RestScorer.personalNeedHours(
            recentSleep,
            loadBeforeSleep(day, recentDays),
        )
        // Sleeping more than the need yields 0 rather than a negative debt.
        return (needHours * 60.0 - sleepMin).coerceAtLeast(0.0)
    }

    /**
     * Uses the strain of the latest prior day. If that strain is null, it averages the non-null
     * strains of the last 7 prior days, and it falls back to today's strain when neither exists.
     */
    private fun loadBeforeSleep(day: DailyMetric, recentDays: List<DailyMetric>): Double? =
        recentDays.filter { it.day < day.day }.sortedBy { it.day }.let { context ->
            context.lastOrNull()?.strain
                ?: context.takeLast(7).mapNotNull { it.strain }.takeIf { it.isNotEmpty() }?.average()
                ?: day.strain
        }

    private fun averageOrNull(values: List<Double>): Double? =
        if (values.isNotEmpty()) values.average() else null

    /**
     * Locale.US keeps a decimal point in the text whatever the device locale.
     */
    private fun fmt1(value: Double): String = String.format(Locale.US, "%.1f", value)

    private val SKIN_SLEEP_SIGNAL_KEYS = setOf("hrv", "rhr", "respRate")
}
