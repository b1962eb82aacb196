/*
 * Turns the day's evidence into the Today screen's headline, action text and evidence label.
 * resolve first asks AdaptiveEvidenceExperience for a coverage mode. Settling and full-body
 * coverage return fixed texts, and measured sleep with a sleep score selects the
 * overnight-calibrating texts. Otherwise the quick daily context (symptoms, subjective load,
 * morning check-in) picks the message. The overnight calibration state the caller passes in is
 * copied unchanged into every result.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric
import app.alvovel.data.MorningCheckIn
import app.alvovel.data.OvernightCalibrationState
import app.alvovel.data.SubjectiveLoad

internal object TodayEvidenceExperience {
    enum class Mode { SETTLING, FULL_BODY, OVERNIGHT_CALIBRATING, DAY, MANUAL }

    /**
     * showCheckInFirst is true only on the final path, and only when the context carries no
     * morning check-in.
     */
    data class State(
        val mode: Mode,
        val headline: String,
        val action: String,
        val evidence: String,
        val showCheckInFirst: Boolean,
        val overnightCalibration: OvernightCalibrationState? = null,
    )

    fun resolve(
        day: DailyMetric?,
        sleepScore: Double?,
        activelyRefreshing: Boolean,
        workoutCount: Int,
        context: QuickDailyContext,
        overnightCalibration: OvernightCalibrationState? = null
    ): State {
        val coverage = AdaptiveEvidenceExperience.resolve(day, sleepScore, activelyRefreshing, workoutCount, context)
        if (coverage.mode == AdaptiveEvidenceExperience.Mode.SETTLING) {
            return State(Mode.SETTLING, "Preparing your day",
                "Alvovel is collecting the available evidence before changing your plan.",
                "No partial score will be shown", false, overnightCalibration)
        }
        if (coverage.mode == AdaptiveEvidenceExperience.Mode.FULL_BODY) {
            return State(Mode.FULL_BODY, "Full body model", "Overnight and daytime evidence are available.",
                "Measured overnight + daytime evidence", false, overnightCalibration)
        }
        /**
         * Reached only when coverage is neither SETTLING nor FULL_BODY. A missing calibration
         * state falls back to defaults, so null yields "0/7 Recovery nights from your wearable".
         */
        if (coverage.hasMeasuredSleep && coverage.hasSleepScore) {
            val calibration = overnightCalibration
            return State(Mode.OVERNIGHT_CALIBRATING, "Your measured night is ready",
                "Sleep and daytime Exertion are available. Recovery and full Capacity will unlock after enough same-source overnight HRV.",
                "${calibration?.recoveryProgressNights ?: 0}/${calibration?.targetNights ?: 7} Recovery nights from ${calibration?.sourceLabel ?: "your wearable"}",
                false, overnightCalibration)
        }

        /**
         * Subjective load counts only when its coverage is at least 50 percent. For example,
         * coveragePct 40 with score 80 gives null, so the when falls through to the check-in
         * branches.
         */
        val dayScore = context.subjectiveLoad?.takeIf { it.coveragePct >= 50 }?.score
        val morning = context.morningCheckIn
        /**
         * Branches are tried in order: sick signs or pain outrank any fatigue score, then a score
         * of 65 or more, then 35 to 64, then any morning check-in, then the check-in prompt. A
         * score of 50 selects "Start easy and reassess".
         */
        val (headline, action, evidence) = when {
            context.sickSigns || context.painOrInjury -> Triple(
                "Protect your body today",
                "Keep movement comfortable and avoid loading painful areas. Symptoms and pain outrank the activity plan.",
                "Safety check-in + daytime activity",
            )
            dayScore != null && dayScore >= 65 -> Triple(
                "Keep today light",
                "Your check-in reports meaningful fatigue. Use easy movement and reassess before adding intensity.",
                "Self-reported wellness + daytime activity",
            )
            dayScore != null && dayScore >= 35 -> Triple(
                "Start easy and reassess",
                "Use the first 10 minutes and live heart-rate response to decide whether your planned session still fits.",
                "Self-reported wellness + daytime activity",
            )
            morning != null -> Triple(
                "Move normally today",
                "Follow your planned day, using your warm-up, symptoms and live workout response instead of an overnight Recovery score.",
                "Self-reported wellness + daytime activity",
            )
            else -> Triple(
                "Tell Alvovel how you feel",
                "A short check-in gives the Coach useful context while overnight Recovery, Sleep and Capacity remain unavailable.",
                if (coverage.hasDayActivity) "Measured daytime activity" else "No body evidence yet",
            )
        }
        /**
         * Any coverage mode other than DAY that reaches this point is reported as MANUAL,
         * whichever message branch was chosen.
         */
        return State(
            if (coverage.mode == AdaptiveEvidenceExperience.Mode.DAY) Mode.DAY else Mode.MANUAL,
            headline, action, evidence, morning == null, overnightCalibration
        )
    }
}
