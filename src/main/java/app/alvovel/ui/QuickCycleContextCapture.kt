/*
 * Writes today's flow, symptoms and user-known phase from Compose state in one
 * saveMenstrualContext call, then notifies the view model and calls onDone.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.MenstrualContext
import app.alvovel.data.MenstrualFlow
import app.alvovel.data.MenstrualSymptoms
import app.alvovel.data.UserKnownCyclePhase
import app.alvovel.data.saveMenstrualContext
import java.time.LocalDate

// Save the user-entered menstrual context for today.
internal suspend fun quickCycleContextCapture(
    vm: AppViewModel,
    onDone: () -> Unit,
    flow: MutableState<MenstrualFlow?>,
    symptoms: MutableState<MenstrualSymptoms>,
    phase: MutableState<UserKnownCyclePhase?>,
) {
    // The time is in epoch seconds, and the day key is the device's local date in ISO form.
    val now = System.currentTimeMillis() / 1000L
    saveMenstrualContext(vm.repo, LocalDate.now().toString(), now, MenstrualContext(
        flow = flow.value,
        symptoms = symptoms.value,
        userKnownPhase = phase.value,
    ))
    vm.notifyContextChanged(); onDone()
}
