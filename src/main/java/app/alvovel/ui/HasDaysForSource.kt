package app.alvovel.ui

/** Whether the source has any computed days. */
internal suspend fun AppViewModel.hasDaysForSource(sourceId: String): Boolean = repository.days(sourceId).isNotEmpty()
