/*
 * Persists the body-source policy in private shared preferences and rebuilds it on read. Every
 * stored or incoming id passes through canonicalSourceId, so an unrecognised alias becomes
 * automatic. saveInitial sets a primary and clears the epoch day and the previous source.
 * changePrimary records the outgoing primary and, when a source is chosen, the day the new choice
 * took effect.
 */
package app.alvovel.data

import android.content.Context
import java.time.LocalDate

object BodySourcePolicyStore {
    private const val PREFS_NAME = "alvovel_prefs"
    private const val KEY_PRIMARY = "alvovel.primaryWearableSource"
    private const val KEY_EPOCH = "alvovel.primarySourceEpochDay"
    private const val KEY_PREVIOUS = "alvovel.previousPrimarySource"

    fun read(context: Context): BodySourcePolicy = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).run {
        BodySourcePolicy(
            primarySourceId = canonicalSourceId(getString(KEY_PRIMARY, null)),
            epochStartDay = getString(KEY_EPOCH, null),
            previousPrimarySourceId = canonicalSourceId(getString(KEY_PREVIOUS, null)),
        )
    }

    /**
     * The returned policy is built from the canonical id rather than read back from storage, so
     * its epoch day and previous source are always null.
     */
    fun saveInitial(context: Context, sourceId: String?): BodySourcePolicy = canonicalSourceId(sourceId).also { primary ->
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(KEY_PRIMARY, primary)
            .remove(KEY_EPOCH)
            .remove(KEY_PREVIOUS)
            .apply()
    }.let { BodySourcePolicy(primarySourceId = it) }

    fun changePrimary(context: Context, sourceId: String?, day: String = LocalDate.now().toString()): BodySourcePolicy {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val previous = canonicalSourceId(prefs.getString(KEY_PRIMARY, null))
        val selected = canonicalSourceId(sourceId)
        // An unchanged choice, including automatic to automatic, leaves storage untouched and
        // returns the stored values, so the existing epoch day is kept.
        if (previous == selected) return read(context)
        prefs.edit()
            .putString(KEY_PRIMARY, selected)
            .putString(KEY_PREVIOUS, previous)
            .apply {
                // Switching to automatic drops the epoch day, while a named source starts a new
                // epoch on the given day.
                if (selected == null) {
                    remove(KEY_EPOCH)
                } else {
                    putString(KEY_EPOCH, day)
                }
            }
            .apply()
        // The epoch day is set only when a source was selected, which matches what was just
        // written to storage.
        return BodySourcePolicy(primarySourceId = selected, epochStartDay = selected?.let { day }, previousPrimarySourceId = previous)
    }

    /** Maps known source aliases to a canonical id; anything else means automatic (null). */
    internal fun canonicalSourceId(value: String?): String? = when (value?.trim()?.lowercase()) {
        "health-connect", "health_connect", "android_health_connect" -> "health-connect"
        "google-health-fitbit", "fitbit_google", "google", "fitbit" -> "google-health-fitbit"
        "samsung-health", "samsung", "samsung_health" -> "samsung-health"
        else -> null
    }
}
