/*
 * Keeps the device-local profile in SharedPreferences and clamps each numeric value into a fixed
 * range both when it is written and when it is read, so a read never returns an out-of-range
 * number. Max heart rate is never stored. Each read resolves it again from the age, the manual
 * override when it is positive, and the calibration callback. from builds the store on the
 * application context and connects that callback to the calibration store.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences
import app.alvovel.analytics.HrMaxAnchorResolver
import app.alvovel.analytics.Zones

/**
 * Device-local user profile (age / sex / weight / height) backed by SharedPreferences.
 * `hrMaxOverride = 0` means no manual max-HR override.
 */
class ProfileStore(
    private val prefs: SharedPreferences,
    private val performanceCalibrationMaxHr: () -> Int? = { null },
) {
    // For example, a stored 8 reads as 13, writing 120 stores 100, and a missing key reads as 30.
    var age: Int
        get() = prefs.getInt("age", 30).coerceIn(AGE_MIN, AGE_MAX)
        set(value) = prefs.edit().putInt("age", value.coerceIn(AGE_MIN, AGE_MAX)).apply()

    // Unlike trainingGoal, any string is stored without a check.
    var sex: String
        get() = prefs.getString("sex", "male") ?: "male"
        set(value) { prefs.edit().putString("sex", value).apply() }

    var weightKg: Double
        get() = prefs.getFloat("weight_kg", 75f).toDouble().coerceIn(WEIGHT_MIN, WEIGHT_MAX)
        set(value) { prefs.edit().putFloat("weight_kg", value.coerceIn(WEIGHT_MIN, WEIGHT_MAX).toFloat()).apply() }

    var heightCm: Double
        get() = prefs.getFloat("height_cm", 178f).toDouble().coerceIn(HEIGHT_MIN, HEIGHT_MAX)
        set(value) { prefs.edit().putFloat("height_cm", value.coerceIn(HEIGHT_MIN, HEIGHT_MAX).toFloat()).apply() }

    /** 0 = no manual override. */
    var hrMaxOverride: Int
        get() = prefs.getInt("hr_max_override", 0).coerceIn(0, 230)
        set(value) { prefs.edit().putInt("hr_max_override", value.coerceIn(0, 230)).apply() }

    /** Self-declared training goal id; unknown values are stored as "general". */
    var trainingGoal: String
        get() = prefs.getString("training_goal", "general") ?: "general"
        set(value) {
            // The check is case-sensitive, so "Hybrid" is stored as "general". The getter returns
            // whatever string is stored.
            val valid = value in setOf("general", "endurance", "strength", "hybrid")
            prefs.edit().putString("training_goal", if (valid) value else "general").apply()
        }

    /** Step-counter ticks → steps multiplier (0.5…4.0); defaults to 1.0 until calibrated. */
    var stepTicksPerStep: Double
        get() = prefs.getFloat("step_ticks_per_step", 1f).toDouble().coerceIn(STEP_SCALE_MIN, STEP_SCALE_MAX)
        set(value) {
            prefs.edit().putFloat("step_ticks_per_step", value.coerceIn(STEP_SCALE_MIN, STEP_SCALE_MAX).toFloat()).apply()
        }

    /** Tanaka estimate from the current age. */
    val hrMaxAuto: Int get() = Zones.hrMaxTanaka(age)

    /** Resolves max HR from the age, the manual override (when > 0) and the
     *  calibrated max HR. */
    val hrMaxResolution: HrMaxAnchorResolver.Resolution
        get() = HrMaxAnchorResolver.resolve(
            age = age,
            manualBpm = hrMaxOverride.takeIf { it > 0 },
            performanceCalibrationBpm = performanceCalibrationMaxHr(),
        )

    // Each read runs a full resolution and calls the calibration callback. Reading hrMax and
    // hrMaxAnchored separately resolves twice, so read hrMaxResolution once when both values are
    // needed.
    val hrMax: Int get() = hrMaxResolution.bpm

    val hrMaxAnchored: Boolean get() = hrMaxResolution.anchored

    companion object {
        private const val AGE_MIN = 13
        private const val AGE_MAX = 100
        private const val WEIGHT_MIN = 30.0
        private const val WEIGHT_MAX = 250.0
        private const val HEIGHT_MIN = 120.0
        private const val HEIGHT_MAX = 230.0
        private const val STEP_SCALE_MIN = 0.5
        private const val STEP_SCALE_MAX = 4.0

        /**
         * Because it uses the application context, neither the store nor its callback holds an
         * Activity. The callback reads the calibration store on every resolution.
         */
        fun from(context: Context): ProfileStore {
            val appContext = context.applicationContext
            return ProfileStore(
                prefs = appContext.getSharedPreferences("alvovel_profile", Context.MODE_PRIVATE),
                performanceCalibrationMaxHr = {
                    CalibrationStore.of(appContext).read().maxHrBpm
                },
            )
        }
    }
}
