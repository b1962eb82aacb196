/*
 * Exposes one ready-made instance of each predefined data type as a constant, so callers pick a
 * type by referring to a field rather than constructing one.
 */
package com.samsung.android.sdk.health.data.request

import com.samsung.android.sdk.health.data.request.DataType.*

/**
 * Predefined data types.
 */
interface DataTypes {
    // The companion holds the constants, so each instance is built once when the companion is
    // first initialized and the same object is returned on every later access.
    companion object {
        @JvmField val SLEEP = SleepType()
        @JvmField val STEPS = StepsType()
        @JvmField val HEART_RATE = HeartRateType()
        @JvmField val EXERCISE = ExerciseType()
        @JvmField val EXERCISE_LOCATION = ExerciseLocationType()
        @JvmField val SKIN_TEMPERATURE = SkinTemperatureType()
        @JvmField val BLOOD_OXYGEN = BloodOxygenType()
        @JvmField val ACTIVITY_SUMMARY = ActivitySummaryType()
        @JvmField val FLOORS_CLIMBED = FloorsClimbedType()
        @JvmField val BLOOD_GLUCOSE = BloodGlucoseType()
        @JvmField val BLOOD_PRESSURE = BloodPressureType()
        @JvmField val BODY_COMPOSITION = BodyCompositionType()
        @JvmField val SLEEP_GOAL = SleepGoalType()
        @JvmField val STEPS_GOAL = StepsGoalType()
        @JvmField val ACTIVE_CALORIES_BURNED_GOAL = ActiveCaloriesBurnedGoalType()
        @JvmField val ACTIVE_TIME_GOAL = ActiveTimeGoalType()
        @JvmField val WATER_INTAKE = WaterIntakeType()
        @JvmField val WATER_INTAKE_GOAL = WaterIntakeGoalType()
        @JvmField val NUTRITION = NutritionType()
        @JvmField val NUTRITION_GOAL = NutritionGoalType()
        @JvmField val ENERGY_SCORE = EnergyScoreType()
        @JvmField val USER_PROFILE = UserProfileDataType()
        @JvmField val SLEEP_APNEA = SleepApneaType()
        @JvmField val IRREGULAR_HEART_RHYTHM_NOTIFICATION = IrregularHeartRhythmNotificationType()
        @JvmField val BODY_TEMPERATURE = BodyTemperatureType()
    }
}
