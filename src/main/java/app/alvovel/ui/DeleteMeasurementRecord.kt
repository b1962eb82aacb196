/*
 * Deletes the lifestyle event behind a measurement record, then notifies the view model.
 */
package app.alvovel.ui

import app.alvovel.data.LifestyleEventStore

internal suspend fun deleteMeasurementRecord(vm: AppViewModel, record: TransformationBodyMeasurementRecord) {
    LifestyleEventStore(vm.repo).delete(record.event)
    vm.notifyContextChanged()
}
