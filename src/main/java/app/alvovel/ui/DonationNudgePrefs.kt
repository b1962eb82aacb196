package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences

/**
 * Frequency-cap state for the donation nudge banner.
 *
 * Two keys, no IDs / no PII, no network. Both are written via
 * SharedPreferences.apply() (async commit).
 */
internal object DonationNudgePrefs {

    /**
     * Changing this file name or either key below orphans existing stored state, so the opt-out
     * and window restart.
     */
    private const val FILE = "alvovel_donate_prefs"
    private const val KEY_LAST_SHOWN = "donate.lastShownTs"
    private const val KEY_OPT_OUT = "donate.optOut"

    /** 12 hours. */
    private const val WINDOW_MS: Long = 12L * 60L * 60L * 1_000L

    /**
     * Using the application context avoids holding an Activity through the returned preferences.
     */
    private fun prefs(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Should we render the banner right now?
     *  - false if the user explicitly opted out
     *  - false if a banner has been shown within the last [WINDOW_MS]
     *  - true otherwise
     *
     * On the very first call (no `lastShown` written yet) we also stamp
     * `now` and return false, so a fresh install doesn't show the banner
     * straight away.
     */
    fun shouldShow(ctx: Context): Boolean {
        val p = prefs(ctx)
        if (p.getBoolean(KEY_OPT_OUT, false)) return false
        // Zero doubles as "never written", so the first call always takes the defer branch below.
        val last = p.getLong(KEY_LAST_SHOWN, 0L)
        val now = System.currentTimeMillis()
        // Fresh install: the banner first appears one full window after this call, e.g. 12 hours
        // later.
        if (last == 0L) {
            // First call — stamp now, defer the first banner by a full window.
            p.edit().putLong(KEY_LAST_SHOWN, now).apply()
            return false
        }
        // If the clock moved backwards, now minus last goes negative and the banner stays hidden
        // until real time catches up.
        return (now - last) >= WINDOW_MS
    }

    /** Stamp the current time as the last time the banner was shown. */
    fun stamp(ctx: Context) {
        prefs(ctx).edit().putLong(KEY_LAST_SHOWN, System.currentTimeMillis()).apply()
    }

    /** Permanent ("don't ask again") suppression. */
    fun optOut(ctx: Context) {
        prefs(ctx).edit().putBoolean(KEY_OPT_OUT, true).apply()
    }
}
