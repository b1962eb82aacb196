/*
 * Deletes a lifestyle event and records the removal as a correction in the personal validation
 * ledger. It then reloads the shared recent-events list and notifies the view model that its
 * context changed.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import app.alvovel.analytics.PersonalValidationLab
import app.alvovel.analytics.PersonalValidationLedger
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore

import java.time.Instant
import java.time.ZoneId

internal suspend fun removeCaffeineCapture(
    vm: AppViewModel,
    event: LifestyleEvent,
    context: Context,
    recent: MutableState<List<LifestyleEvent>>
) {
    // The delete runs before the reload below, so the reloaded list no longer holds this event.
    LifestyleEventStore(vm.repo).delete(event)
    // Recording the correction is best-effort; failures are ignored.
    runCatching {
        PersonalValidationLedger.recordCorrection(
            context,
            PersonalValidationLab.correction(
                targetRecordId = event.id,
                recordedDay = Instant.ofEpochSecond(event.occurredAtEpochSec)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate(),
                field = "lifestyle_event",
                priorValue = "${event.type.name}:${event.label.orEmpty()}:${event.occurredAtEpochSec}",
                correctedValue = "removed",
                reason = "User removed an incorrect lifestyle event."
            )
        )
    }
    reloadCaffeineCaptures(vm, recent)
    vm.notifyContextChanged()
}
