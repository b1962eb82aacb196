/*
 * Stores one PerformanceCalibration as separate keys in a private SharedPreferences file and
 * rebuilds it on demand. Both read and save go through the nullable helpers in CalibrationStoreKt,
 * so a null field becomes an absent key and an absent key becomes null again. Callers normally get
 * an instance from of, which opens the file named by PREFS.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences

import app.alvovel.analytics.PerformanceCalibration

/** Small local store for fitness calibration anchors. */
class CalibrationStore(private val prefs: SharedPreferences) {

    /**
     * Any key missing from the file yields null for that field. The two VO2 values come back
     * widened from Float, so they can differ in their last digits from the Double that was saved.
     */
    fun read(): PerformanceCalibration =
        PerformanceCalibration(
            vo2MaxMlKgMin = prefs.doubleOrNull(KEY_VO2),
            maxHrBpm = prefs.intOrNull(KEY_MAX_HR),
            vt1HrBpm = prefs.intOrNull(KEY_VT1_HR),
            vt2HrBpm = prefs.intOrNull(KEY_VT2_HR),
            lt1HrBpm = prefs.intOrNull(KEY_LT1_HR),
            lt2HrBpm = prefs.intOrNull(KEY_LT2_HR),
            fieldThresholdHrBpm = prefs.intOrNull(KEY_FIELD_THRESHOLD_HR),
            fieldVo2MaxMlKgMin = prefs.doubleOrNull(KEY_FIELD_VO2),
            ftpWatts = prefs.intOrNull(KEY_FTP),
            criticalPowerWatts = prefs.intOrNull(KEY_CRITICAL_POWER),
            updatedAtDay = prefs.getString(KEY_UPDATED_AT, null),
        )

    fun save(calibration: PerformanceCalibration) {
        // All keys are staged in one editor and committed together. apply updates the in-memory
        // preferences at once, but it writes to disk asynchronously, so a later read sees the new
        // values even before the disk write has finished.
        prefs.edit()
            .putDoubleOrRemove(KEY_VO2, calibration.vo2MaxMlKgMin)
            .putIntOrRemove(KEY_MAX_HR, calibration.maxHrBpm)
            .putIntOrRemove(KEY_VT1_HR, calibration.vt1HrBpm)
            .putIntOrRemove(KEY_VT2_HR, calibration.vt2HrBpm)
            .putIntOrRemove(KEY_LT1_HR, calibration.lt1HrBpm)
            .putIntOrRemove(KEY_LT2_HR, calibration.lt2HrBpm)
            .putIntOrRemove(KEY_FIELD_THRESHOLD_HR, calibration.fieldThresholdHrBpm)
            .putDoubleOrRemove(KEY_FIELD_VO2, calibration.fieldVo2MaxMlKgMin)
            .putIntOrRemove(KEY_FTP, calibration.ftpWatts)
            .putIntOrRemove(KEY_CRITICAL_POWER, calibration.criticalPowerWatts)
            .putString(KEY_UPDATED_AT, calibration.updatedAtDay)
            .apply()
    }

    /**
     * Wipes every key in this preferences file, so the next read returns a calibration whose
     * fields are all null.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    /**
     * These key strings are the stored schema. If one is renamed, a value saved under the old name
     * is no longer read.
     */
    companion object {
        private const val PREFS = "alvovel_performance_calibration"
        private const val KEY_VO2 = "vo2_max_ml_kg_min"
        private const val KEY_MAX_HR = "max_hr_bpm"
        private const val KEY_VT1_HR = "vt1_hr_bpm"
        private const val KEY_VT2_HR = "vt2_hr_bpm"
        private const val KEY_LT1_HR = "lt1_hr_bpm"
        private const val KEY_LT2_HR = "lt2_hr_bpm"
        private const val KEY_FIELD_THRESHOLD_HR = "field_threshold_hr_bpm"
        private const val KEY_FIELD_VO2 = "field_vo2_max_ml_kg_min"
        private const val KEY_FTP = "ftp_watts"
        private const val KEY_CRITICAL_POWER = "critical_power_watts"
        private const val KEY_UPDATED_AT = "updated_at_day"

        /**
         * Opens the file in private mode through the application context.
         */
        fun of(context: Context): CalibrationStore =
            CalibrationStore(
                context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            )
    }
}
