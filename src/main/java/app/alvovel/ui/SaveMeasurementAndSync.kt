/*
 * Saves a body measurement as a lifestyle event, syncs the timeline to the cloud when the config
 * enables it, and then notifies the view model.
 */
package app.alvovel.ui

import android.content.Context

import app.alvovel.analytics.TransformationDomain
import app.alvovel.cloud.LongitudinalTimelineSync
import app.alvovel.data.LifestyleEventStore

internal suspend fun saveMeasurementAndSync(
    vm: AppViewModel,
    measurement: TransformationDomain.BodyMeasurement,
    activeConfig: TransformationStore.Config?,
    context: Context
) {
    LifestyleEventStore(vm.repo).save(toLifestyleEvent(measurement))
    // A null config counts as disabled, so the measurement is only stored locally.
    if (activeConfig?.cloudLearningEnabled == true) {
        LongitudinalTimelineSync.syncIfEnabled(context, vm.repo, true)
    }
    vm.notifyContextChanged()
}
