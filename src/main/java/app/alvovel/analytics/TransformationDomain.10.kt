package app.alvovel.analytics

import java.time.DayOfWeek

class TransformationDomain {
    /**
     * A profile cannot be built until a location is chosen, because completedProfile returns null
     * for a missing location.
     */
    enum class TrainingLocation { HOME, GYM, BOTH }
    enum class CoachingStyle { CONCISE, SUPPORTIVE, DIRECT, DETAILED }

    /**
     * Goal serves both primaryGoal and secondaryGoals; completedProfile does not stop the primary
     * goal from also appearing in the secondary set.
     */
    enum class Goal { BUILD_MUSCLE, LOSE_BODY_FAT, BODY_RECOMPOSITION, IMPROVE_STRENGTH, IMPROVE_CARDIO_FITNESS, GENERAL_HEALTH_ENERGY, RETURN_AFTER_INACTIVITY }
    enum class DailyActivity { MOSTLY_SEATED, LIGHTLY_ACTIVE, ACTIVE, VERY_ACTIVE }
    enum class OccupationLoad { SEDENTARY, MIXED, PHYSICAL, VERY_PHYSICAL }
    enum class StressLevel { LOW, MODERATE, HIGH }
    /**
     * Experience and recentConsistency are both required and recorded separately, so a RETURNING
     * user can report NONE for recent consistency.
     */
    enum class Experience { NEW, BEGINNER, RETURNING, INTERMEDIATE, EXPERIENCED }
    enum class Consistency { NONE, OCCASIONAL, ONE_TO_TWO_DAYS, THREE_PLUS_DAYS }
    enum class TrainingStyle { STRENGTH, CIRCUIT, CARDIO, MIXED }
    /**
     * An empty equipment selection becomes NONE in the profile, so a user who picks nothing still
     * gets a bodyweight-only profile instead of being rejected.
     */
    enum class Equipment { NONE, MAT, RESISTANCE_BANDS, ADJUSTABLE_DUMBBELLS, FIXED_DUMBBELLS, BENCH, BARBELL, SQUAT_RACK, PULL_UP_BAR, CABLE_MACHINE, FULL_GYM, CARDIO_EQUIPMENT, CUSTOM }

    /**
     * Every field defaults to null, false or empty so a draft can be saved after any onboarding
     * step; completeness is judged only in completedProfile.
     */
    data class OnboardingDraft(
        val schemaVersion: Int = 1,
        val consentAccepted: Boolean = false,
        val privacyAccepted: Boolean = false,
        val safety: SafetyScreening = SafetyScreening(),
        val primaryGoal: Goal? = null,
        val secondaryGoals: Set<Goal> = emptySet(),
        val ageYears: Int? = null,
        val heightCm: Double? = null,
        val weightKg: Double? = null,
        val calculationSex: String? = null,
        val dailyActivity: DailyActivity? = null,
        val occupationLoad: OccupationLoad? = null,
        val typicalSleepHours: Double? = null,
        val currentStress: StressLevel? = null,
        val experience: Experience? = null,
        val recentConsistency: Consistency? = null,
        val equipment: Set<Equipment> = emptySet(),
        val customEquipment: Set<String> = emptySet(),
        val availableDays: Set<DayOfWeek> = emptySet(),
        val sessionMinutes: Int? = null,
        val preferredTime: WorkoutTime? = null,
        val otherActivities: Set<String> = emptySet(),
        val limitations: List<Limitation> = emptyList(),
        val location: TrainingLocation? = null,
        val style: TrainingStyle? = null,
        val enjoyedExercises: Set<String> = emptySet(),
        val dislikedExercises: Set<String> = emptySet(),
        val quietRequired: Boolean = false,
        val floorExercisesAllowed: Boolean = false,
        val coachingStyle: CoachingStyle? = null,
        val units: UnitSystem? = null,
        val baseline: BaselineAssessment? = null,
        val nutrition: NutritionPreferences = NutritionPreferences(),
        val cloudLearningEnabled: Boolean = false,
    ) {
        // Null until both consents are given and every required answer is present and within range.
        fun completedProfile(): Profile? {
            // Consent is checked before any field, so a draft with every answer filled still
            // yields no profile until both consent and privacy are accepted.
            if (!consentAccepted || !privacyAccepted) return null
            // Each required field uses "?: return null" inside the argument list, so the first
            // missing or out-of-range answer aborts the whole build; no partially filled Profile
            // is ever created.
            return Profile(
                primaryGoal = primaryGoal ?: return null,
                secondaryGoals = secondaryGoals,
                ageYears = ageYears?.takeIf { it in 18..100 } ?: return null,
                heightCm = heightCm?.takeIf { it in 120.0..230.0 } ?: return null,
                weightKg = weightKg?.takeIf { it in 30.0..300.0 } ?: return null,
                calculationSex = calculationSex,
                dailyActivity = dailyActivity ?: return null,
                occupationLoad = occupationLoad ?: return null,
                typicalSleepHours = typicalSleepHours?.takeIf { it in 3.0..14.0 } ?: return null,
                currentStress = currentStress ?: return null,
                experience = experience ?: return null,
                recentConsistency = recentConsistency ?: return null,
                equipment = equipment.ifEmpty { setOf(Equipment.NONE) },
                customEquipment = customEquipment,
                availableDays = availableDays.takeIf { it.isNotEmpty() } ?: return null,
                minutesPerSession = sessionMinutes?.takeIf { it in 20..120 } ?: return null,
                preferredTime = preferredTime ?: return null,
                otherActivities = otherActivities,
                limitations = limitations,
                trainingLocation = location ?: return null,
                trainingStyle = style ?: return null,
                preferredExercises = enjoyedExercises,
                avoidedExercises = dislikedExercises,
                quietRequired = quietRequired,
                floorExercisesAllowed = floorExercisesAllowed,
                coachingStyle = coachingStyle ?: return null,
                units = units ?: return null,
                baseline = baseline,
                nutrition = nutrition,
            )
        }
    }

}
