/*
 * Saves a caffeine event stamped with the current time, notifies the view model, then runs the
 * completion callback.
 */
package app.alvovel.ui

import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType

internal suspend fun saveCaffeineCapture(
    vm: AppViewModel,
    label: String,
    onDone: () -> Unit
) {
    // Whole epoch seconds, shared by the occurred and recorded times.
    val now = System.currentTimeMillis() / 1000L
    LifestyleEventStore(vm.repo).save(
        LifestyleEvent(
            type = LifestyleEventType.CAFFEINE,
            occurredAtEpochSec = now,
            recordedAtEpochSec = now,
            label = label
        )
    )
    vm.notifyContextChanged()
    onDone()
}
