package app.alvovel.update

import android.content.Context

/** Persists the last update check and remembers which release has already been announced. */
object UpdateNoticeStore {

    private const val PREFS = "alvovel_updates"
    private const val LAST_CHECK_MS = "last_check_ms"
    private const val LAST_ANNOUNCED_CODE = "last_announced_code"

    /** The cached release, if one newer than [currentVersionCode] is known. */
    fun cachedAvailable(context: Context, currentVersionCode: Int): UpdateCheck.Release? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val code = prefs.getInt("version_code", 0)
        // A stored code at or below the installed one means the update was installed; its stale
        // fields are wiped, but a missing entry (0) needs no write.
        if (code <= currentVersionCode) {
            if (code > 0) clearRelease(context)
            return null
        }
        // Any missing required field makes the cache unusable, so no partial release is ever
        // returned.
        val version = prefs.getString("version", null) ?: return null
        val title = prefs.getString("title", null) ?: return null
        val apk = prefs.getString("apk_url", null) ?: return null
        val page = prefs.getString("page_url", null) ?: return null
        // A cached release is only returned when both its APK and page URLs pass the trusted-URL check.
        val release = UpdateCheck.Release(
            version = version,
            versionCode = code,
            title = title,
            titleFr = prefs.getString("title_fr", null),
            notes = prefs.getString("notes", "") ?: "",
            notesFr = prefs.getString("notes_fr", null),
            apkUrl = apk,
            pageUrl = page,
            sha256 = prefs.getString("sha256", null),
        )
        // The stored URLs are checked again on every read, not only when they were fetched.
        return if (UpdateCheck.trustedAlvovelUrl(apk, true) &&
                UpdateCheck.trustedAlvovelUrl(page, false)) release else null
    }

    /** A check is skipped for [intervalMs] after the last one unless it is forced; a last-check
     *  time in the future (clock moved back) does not block a check. */
    internal fun shouldCheck(
        checkedAtMs: Long,
        nowMs: Long,
        force: Boolean,
        intervalMs: Long = CHECK_INTERVAL_MS,
    ): Boolean = force || checkedAtMs <= 0 || nowMs - checkedAtMs < 0 || nowMs - checkedAtMs >= intervalMs

    /** Fetch the newest release (unless recently checked) and, when newer, cache it.
     *  Returns the release currently known to be available, or null. */
    suspend fun refresh(
        context: Context,
        currentVersion: String,
        currentVersionCode: Int,
        force: Boolean = false,
        nowMs: Long = System.currentTimeMillis(),
    ): UpdateCheck.Release? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val cached = cachedAvailable(context, currentVersionCode)
        // Within the interval the cached release is returned without any network call.
        if (!shouldCheck(prefs.getLong(LAST_CHECK_MS, 0), nowMs, force)) return cached

        // The cached value was read before the check, so a failed or unconfigured check returns
        // what was stored earlier.
        return when (val result = UpdateCheck.check(currentVersion, currentVersionCode)) {
            is UpdateCheck.Result.Available -> {
                // The check time and every release field go into one edit, so the check time is
                // only advanced together with a full release.
                prefs.edit()
                    .putLong(LAST_CHECK_MS, nowMs)
                    .putString("version", result.release.version)
                    .putInt("version_code", result.release.versionCode)
                    .putString("title", result.release.title)
                    .putString("title_fr", result.release.titleFr)
                    .putString("notes", result.release.notes)
                    .putString("notes_fr", result.release.notesFr)
                    .putString("apk_url", result.release.apkUrl)
                    .putString("page_url", result.release.pageUrl)
                    .putString("sha256", result.release.sha256)
                    .apply()
                result.release
            }
            is UpdateCheck.Result.UpToDate -> {
                // Up to date: the check time is recorded and any stored release is dropped, so a
                // later read returns null.
                prefs.edit().putLong(LAST_CHECK_MS, nowMs).apply()
                clearRelease(context)
                null
            }
            // Offline or not configured yet: keep showing whatever was cached last time.
            UpdateCheck.Result.NotConfigured, UpdateCheck.Result.Failed -> cached
        }
    }

    /** True while [release] is newer than the last release marked as announced. */
    fun shouldAnnounce(context: Context, release: UpdateCheck.Release): Boolean {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // With nothing announced yet the stored code reads as 0, so any positive version code is
        // announced once.
        return prefs.getInt(LAST_ANNOUNCED_CODE, 0) < release.versionCode
    }

    /**
     * Stores the version code as announced; a later release with a higher code is announced again.
     */
    fun markAnnounced(context: Context, release: UpdateCheck.Release) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putInt(LAST_ANNOUNCED_CODE, release.versionCode).apply()
    }

    /**
     * Removes every release field written by refresh, leaving the check time and announced code in
     * place.
     */
    private fun clearRelease(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .remove("version").remove("version_code").remove("title").remove("title_fr")
            .remove("notes").remove("notes_fr")
            .remove("apk_url").remove("page_url").remove("sha256")
            .apply()
    }

    /** Minimum time between two unforced checks. */
    const val CHECK_INTERVAL_MS: Long = 15 * 60 * 1000L
}
