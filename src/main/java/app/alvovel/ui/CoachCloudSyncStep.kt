/*
 * Runs the cloud sync step, passing the view model's app context and repository.
 */
package app.alvovel.ui

import app.alvovel.cloud.CoachCloudContinuity

internal suspend fun AppViewModel.syncCoachCloud() {
    CoachCloudContinuity.syncIfNeeded(
        context = appContext,
        repository = repository,
    )
}
