package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import app.alvovel.analytics.PersonalValidationLab
import app.alvovel.analytics.PersonalValidationLedger
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore

import java.time.Instant
import java.time.ZoneId

private suspend fun removeCaffeineCapture(
    vm: AppViewModel,
    event: LifestyleEvent,
    context: Context,
    recent: MutableState<List<LifestyleEvent>>
) {
    LifestyleEventStore(vm.repo).delete(event)
    // Recording the correction is best-effort; failures are ignored.
    runCatching {
        PersonalValidationLedger.recordCorrection(
            context,
            PersonalValidationLab.correction(
                sourceId = event.id,
                localDate = Instant.ofEpochSecond(event.occurredAtEpochSec)
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate(),
                sourceType = "lifestyle_event",
                sourceFingerprint = "${event.type.name}:${event.label.orEmpty()}:${event.occurredAtEpochSec}",
                action = "removed",
                note = "User removed an incorrect lifestyle event."
            )
        )
    }
    // Runs even when recording failed, so the list still drops the deleted event.
    reloadCaffeineCaptures(vm, recent)
    vm.notifyContextChanged()
}
