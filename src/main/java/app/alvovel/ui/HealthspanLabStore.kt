/*
 * Persists a set of lab and vitals markers in a private SharedPreferences file and rebuilds them
 * on demand. read turns each absent key back into null through the nullable helpers, save writes
 * every field in one editor, and clear wipes the file. of is the entry point that opens the file
 * by name.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences
import app.alvovel.analytics.HealthspanLabMarkers

/**
 * On-device healthspan lab/vitals markers (apoB/HbA1c/hs-CRP/glucose/BP/eGFR/ALT), kept in a
 * clearable [SharedPreferences] file.
 */
class HealthspanLabStore(private val prefs: SharedPreferences) {

    /** Returns the stored markers; unset keys stay null. */
    fun read(): HealthspanLabMarkers = HealthspanLabMarkers(
        apoBmgDl = prefs.doubleOrNull(KEY_APOB),
        hba1cPct = prefs.doubleOrNull(KEY_HBA1C),
        hsCrpMgL = prefs.doubleOrNull(KEY_HS_CRP),
        fastingGlucoseMgDl = prefs.doubleOrNull(KEY_FASTING_GLUCOSE),
        systolicBpMmHg = prefs.intOrNull(KEY_SYSTOLIC_BP),
        diastolicBpMmHg = prefs.intOrNull(KEY_DIASTOLIC_BP),
        egfrMlMin173m2 = prefs.doubleOrNull(KEY_EGFR),
        altUL = prefs.doubleOrNull(KEY_ALT),
        updatedAtDay = prefs.getString(KEY_UPDATED_AT, null),
    )

    /** Overwrites the stored values with `markers`; a null marker removes its key. */
    fun save(markers: HealthspanLabMarkers) {
        // All keys change in one editor, so readers never see a half-saved set; apply() updates
        // memory at once and writes to disk in the background. A null updatedAtDay passed to
        // putString removes that key.
        prefs.edit()
            .putDoubleOrRemove(KEY_APOB, markers.apoBmgDl)
            .putDoubleOrRemove(KEY_HBA1C, markers.hba1cPct)
            .putDoubleOrRemove(KEY_HS_CRP, markers.hsCrpMgL)
            .putDoubleOrRemove(KEY_FASTING_GLUCOSE, markers.fastingGlucoseMgDl)
            .putIntOrRemove(KEY_SYSTOLIC_BP, markers.systolicBpMmHg)
            .putIntOrRemove(KEY_DIASTOLIC_BP, markers.diastolicBpMmHg)
            .putDoubleOrRemove(KEY_EGFR, markers.egfrMlMin173m2)
            .putDoubleOrRemove(KEY_ALT, markers.altUL)
            .putString(KEY_UPDATED_AT, markers.updatedAtDay)
            .apply()
    }

    /** Drops every stored healthspan lab marker. */
    fun clear() {
        // Removes every key in the file, including any not listed below.
        prefs.edit().clear().apply()
    }

    companion object {
        /**
         * Renaming this file name or any key below leaves earlier saved values unread.
         */
        private const val PREFS = "alvovel_healthspan_labs"
        private const val KEY_APOB = "apo_b_mg_dl"
        private const val KEY_HBA1C = "hba1c_pct"
        private const val KEY_HS_CRP = "hs_crp_mg_l"
        private const val KEY_FASTING_GLUCOSE = "fasting_glucose_mg_dl"
        private const val KEY_SYSTOLIC_BP = "systolic_bp_mm_hg"
        private const val KEY_DIASTOLIC_BP = "diastolic_bp_mm_hg"
        private const val KEY_EGFR = "egfr_ml_min_173m2"
        private const val KEY_ALT = "alt_u_l"
        private const val KEY_UPDATED_AT = "updated_at_day"

        /**
         * Opens the file on the application context, so the store keeps no reference to a
         * shorter-lived context.
         */
        fun of(context: Context): HealthspanLabStore =
            HealthspanLabStore(
                context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE),
            )
    }
}
