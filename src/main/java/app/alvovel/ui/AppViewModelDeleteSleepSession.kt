package app.alvovel.ui

/** Re-enters deleteSleepSession with a null argument. */
internal suspend fun AppViewModel.resumeDeleteSleepSession() {
        // Passing null resumes the deletion with no specific session given.
        deleteSleepSession(null)
    }
