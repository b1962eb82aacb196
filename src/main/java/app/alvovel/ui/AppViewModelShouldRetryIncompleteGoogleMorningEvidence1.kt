package app.alvovel.ui

/** Whether an incomplete Google morning sync should be retried. */
private suspend fun AppViewModel.shouldRetryIncompleteGoogleMorningEvidence(): Boolean =
    repository.shouldRetryIncompleteGoogleMorningEvidence(intradayMaintenanceDue())
