/*
 * Decides how much measured body evidence a day provides and turns that into bilingual English and
 * French explanation text for five screens. The resolve method reads an optional daily metric
 * record, a separate sleep score, the refresh flag, the workout count and the check-in context. It
 * folds them into one Coverage value whose mode ranks the evidence from a complete overnight model
 * down to manual-only. The surface method then maps a requested screen and that Coverage to fixed
 * text saying what is shown and what is held back. The two methods share no state, so surface can
 * be called with any Coverage.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

object AdaptiveEvidenceExperience {

    /**
     * SETTLING is chosen only while refreshing with no day. The other three are ranked in resolve:
     * FULL_BODY first, then DAY, then MANUAL.
     */
    enum class Mode { SETTLING, FULL_BODY, DAY, MANUAL }

    /**
     * hasCheckIn is copied from the context and never affects the mode.
     */
    data class Coverage(
        val mode: Mode,
        val hasMeasuredSleep: Boolean,
        val hasMeasuredRecovery: Boolean,
        val hasSleepScore: Boolean,
        val hasOvernightVitals: Boolean,
        val hasDayActivity: Boolean,
        val hasCheckIn: Boolean,
    ) {
        /**
         * True exactly when resolve picks FULL_BODY, because SETTLING sets all three inputs to
         * false.
         */
        val hasCompleteOvernightModel: Boolean
            get() = hasMeasuredSleep && hasMeasuredRecovery && hasSleepScore
    }

    /**
     * Only SIGNALS changes its text with Coverage; the other four screens return fixed text.
     */
    enum class Surface { SIGNALS, SLEEP, EXERTION, LONGEVITY, COACH }

    /**
     * Every piece of text comes as an English and French pair of the same meaning, so a caller can
     * pick a language without re-resolving.
     */
    data class SurfaceState(
        val eyebrowEn: String,
        val eyebrowFr: String,
        val titleEn: String,
        val titleFr: String,
        val bodyEn: String,
        val bodyFr: String,
        val availableEn: String,
        val availableFr: String,
        val withheldEn: String,
        val withheldFr: String,
    )

    /**
     * A null day with no refresh running is not SETTLING: every check below fails, so the result
     * is MANUAL unless workoutCount is above zero, which alone gives DAY.
     */
    fun resolve(
        day: DailyMetric?,
        sleepScore: Double?,
        activelyRefreshing: Boolean,
        workoutCount: Int,
        context: QuickDailyContext,
    ): Coverage {
        // While a refresh is running and no day has arrived yet, report nothing as measured.
        if (activelyRefreshing && day == null) {
            // The six booleans map in order to the Coverage fields, so only hasCheckIn can be true
            // here.
            return Coverage(Mode.SETTLING, false, false, false, false, false, context.hasAny)
        }
        /**
         * Zero, negative, NaN or infinite minutes do not count as a measured night.
         */
        val measuredSleep = day?.totalSleepMin?.validPositive() == true
        /**
         * A recovery of exactly 0.0 still counts, since validScore accepts the closed range 0 to
         * 100, unlike validPositive.
         */
        val measuredRecovery = day?.recovery?.validScore() == true
        val sleepScoreAvailable = sleepScore?.validScore() == true
        /**
         * Any single valid vital is enough. Skin temperature deviation only needs to be finite, so
         * a zero or negative deviation still counts.
         */
        val overnightVitals = day != null && (
            day.avgHrv?.validPositive() == true ||
                day.restingHr?.let { it > 0 } == true ||
                day.skinTempDevC?.isFinite() == true ||
                day.respRateBpm?.validPositive() == true ||
                day.spo2Pct?.validPositive() == true
            )
        /**
         * Missing counters fall back to zero and fail the check. The separately passed
         * workoutCount can set this even when day is null.
         */
        val dayActivity = (day?.steps ?: 0) > 0 ||
            (day?.zoneMinutes ?: 0) > 0 ||
            (day?.activeMinutes ?: 0) > 0 ||
            day?.strain?.validScore() == true ||
            (day?.exerciseCount ?: 0) > 0 ||
            workoutCount > 0
        val mode = when {
            // For example, 420 sleep minutes and recovery 65 with a null sleep score fail here. If
            // steps are 3000, the next branch gives DAY.
            measuredSleep && measuredRecovery && sleepScoreAvailable -> Mode.FULL_BODY
            // Activity or vitals alone give DAY, without any overnight sleep evidence.
            dayActivity || overnightVitals -> Mode.DAY
            else -> Mode.MANUAL
        }
        return Coverage(
            mode = mode,
            hasMeasuredSleep = measuredSleep,
            hasMeasuredRecovery = measuredRecovery,
            hasSleepScore = sleepScoreAvailable,
            hasOvernightVitals = overnightVitals,
            hasDayActivity = dayActivity,
            hasCheckIn = context.hasAny,
        )
    }

    /**
     * The when has a branch for each Surface value, so adding one to the enum will not compile
     * until it gets a branch here.
     */
    fun surface(surface: Surface, coverage: Coverage): SurfaceState = when (surface) {
        Surface.SLEEP -> SurfaceState(
            eyebrowEn = "SLEEP EVIDENCE",
            eyebrowFr = "DONNEES DE SOMMEIL",
            titleEn = "No measured night",
            titleFr = "Aucune nuit mesuree",
            bodyEn = "Alvovel will not estimate a Sleep score from typed times or daytime activity. Wear a compatible tracker overnight, then sync, to unlock stages, regularity and sleep-linked coaching.",
            bodyFr = "Alvovel n'estime pas un score de sommeil a partir d'heures saisies ou de l'activite de jour. Portez un appareil compatible la nuit, puis synchronisez-le pour obtenir les stades, la regularite et les conseils lies au sommeil.",
            availableEn = "Daytime features keep working",
            availableFr = "Les fonctions de jour restent actives",
            withheldEn = "Sleep, Recovery and full Capacity stay blank",
            withheldFr = "Sommeil, Recuperation et Capacite complete restent vides",
        )
        Surface.EXERTION -> SurfaceState(
            eyebrowEn = "DAYTIME MODEL",
            eyebrowFr = "MODELE DE JOUR",
            titleEn = "Exertion is available",
            titleFr = "L'effort est disponible",
            bodyEn = "Steps, active minutes, workouts and live heart rate can build today's Exertion without overnight wear. Use symptoms, your warm-up and live response because a recovery-based ceiling is unavailable.",
            bodyFr = "Les pas, les minutes actives, les entrainements et la frequence cardiaque en direct peuvent construire l'effort du jour sans port nocturne. Utilisez vos symptomes, l'echauffement et la reponse en direct, car aucun plafond fonde sur la recuperation n'est disponible.",
            availableEn = "Measured activity and workout load",
            availableFr = "Activite et charge d'entrainement mesurees",
            withheldEn = "No recovery-based training clearance",
            withheldFr = "Aucune autorisation fondee sur la recuperation",
        )
        Surface.COACH -> SurfaceState(
            eyebrowEn = "DAY COACH",
            eyebrowFr = "COACH DE JOUR",
            titleEn = "Coach from what is known",
            titleFr = "Des conseils fondes sur les donnees connues",
            bodyEn = "Alvovel can use your check-in, symptoms, planned activity, nutrition and live workout response. It will not invent Recovery, Sleep or Capacity to authorize hard training.",
            bodyFr = "Alvovel peut utiliser votre bilan, vos symptomes, l'activite prevue, la nutrition et la reponse en direct a l'entrainement. Il n'invente pas de Recuperation, de Sommeil ou de Capacite pour autoriser un entrainement intense.",
            availableEn = "Reassess after warm-up or meaningful activity",
            availableFr = "Reevaluez apres l'echauffement ou une activite importante",
            withheldEn = "Hard-training clearance withheld",
            withheldFr = "Autorisation d'entrainement intense retenue",
        )
        Surface.LONGEVITY -> SurfaceState(
            eyebrowEn = "DAYTIME TRAJECTORY",
            eyebrowFr = "TRAJECTOIRE DE JOUR",
            titleEn = "Build the history you can measure",
            titleFr = "Construisez l'historique mesurable",
            bodyEn = "Movement, workouts, nutrition and transformation can form useful trends now. Recovery, HRV and sleep trajectories begin only after measured nights create a same-source baseline.",
            bodyFr = "Le mouvement, les entrainements, la nutrition et la transformation peuvent deja former des tendances utiles. Les trajectoires de recuperation, de VFC et de sommeil commencent seulement apres la creation d'une reference nocturne provenant de la meme source.",
            availableEn = "Daytime habits and activity trends",
            availableFr = "Habitudes et tendances d'activite de jour",
            withheldEn = "Overnight physiology trend not measured",
            withheldFr = "Tendance physiologique nocturne non mesuree",
        )
        // The title and body depend on hasOvernightVitals. With vitals, the text says a baseline
        // is forming; without them, it lists the signals needed.
        Surface.SIGNALS -> SurfaceState(
            eyebrowEn = "MEASURED SIGNALS",
            eyebrowFr = "SIGNAUX MESURES",
            titleEn = if (coverage.hasOvernightVitals) "Baseline still forming" else "No measured body signals yet",
            titleFr = if (coverage.hasOvernightVitals) "Reference en formation" else "Aucun signal corporel mesure",
            bodyEn = if (coverage.hasOvernightVitals) {
                "Alvovel can show the readings received, but it will wait for enough same-source nights before calling a change meaningful."
            } else {
                "Signals needs measured HRV, resting heart rate, respiration, temperature or SpO2. Activity and check-ins remain available elsewhere."
            },
            bodyFr = if (coverage.hasOvernightVitals) {
                "Alvovel affiche les mesures recues, mais attend assez de nuits provenant de la meme source avant de qualifier un changement d'important."
            } else {
                "Signaux necessite une VFC, une frequence cardiaque au repos, une respiration, une temperature ou une SpO2 mesuree. L'activite et les bilans restent disponibles ailleurs."
            },
            availableEn = "Measured readings only",
            availableFr = "Mesures recues seulement",
            withheldEn = "No fatigue or illness conclusion from missing data",
            withheldFr = "Aucune conclusion de fatigue ou de maladie sans donnees",
        )
    }

    /**
     * A null receiver gives false through the trailing == true, so callers never need their own
     * null check.
     */
    private fun Double?.validPositive(): Boolean = this?.let { it.isFinite() && it > 0.0 } == true
    /**
     * Both ends are inclusive: 0.0 and 100.0 pass, while 100.5 and NaN fail.
     */
    private fun Double?.validScore(): Boolean = this?.let { it.isFinite() && it in 0.0..100.0 } == true
}
