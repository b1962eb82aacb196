/*
 * Saves the check-in as a lifestyle event built from snapshot and input, then notifies the view
 * model.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain
import app.alvovel.data.LifestyleEventStore

internal suspend fun saveCheckIn(vm: AppViewModel, snapshot: TransformationCheckInSnapshot, input: TransformationDomain.CheckInInput) {
    LifestyleEventStore(vm.repo).save(snapshot.toLifestyleEvent(input))
    vm.notifyContextChanged()
}
