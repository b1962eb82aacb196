package app.alvovel.ui

/** The baseline sleep minute, as loaded for [vm]. */
internal suspend fun baselineSleepMinuteFor(vm: AppViewModel) = loadBaselineSleepMinute(vm)
