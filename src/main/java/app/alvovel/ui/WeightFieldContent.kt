/*
 * Draws the weight stepper from the stored profile, in whole pounds in imperial mode and in
 * kilograms to one decimal otherwise. Every tap funnels its change to profile.weightKg through
 * mutate, along with the callback, revision state, context, scope and sync job held by this
 * instance. Imperial steps land on a whole pound count and divide by UnitFormatter.KG_TO_LB to
 * store kilograms.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class WeightFieldContent(
    private val profile: ProfileStore,
    private val unitSystem: MutableState<UnitSystem>,
    private val onProfileChanged: () -> Unit,
    private val rev: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val profileSyncJob: MutableState<Job?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (unitSystem.value == UnitSystem.IMPERIAL) {
            // The step callbacks below capture this value from the composition that created them,
            // so each tap steps from the pounds last shown.
            val pounds = UnitFormatter.kgToPounds(profile.weightKg)
            StepperField(
                value = "${String.format("%.0f", pounds)}",
                label = alvovelText(
                    alvovelDisplayText("Weight, ${pounds.roundToInt()} pounds"),
                    "Poids, ${pounds.roundToInt()} livres",
                ),
                unit = "lb",
                onDecrement = {
                    mutate(onProfileChanged, rev, context, scope, profileSyncJob, profile) {
                        // Example: if pounds is 154.3, it rounds to 154, so the stored weight
                        // becomes 153 divided by KG_TO_LB.
                        val nextPounds = (pounds.roundToInt() - 1).toDouble()
                        profile.weightKg = nextPounds / UnitFormatter.KG_TO_LB
                    }
                },
                onIncrement = {
                    mutate(onProfileChanged, rev, context, scope, profileSyncJob, profile) {
                        val nextPounds = (pounds.roundToInt() + 1).toDouble()
                        profile.weightKg = nextPounds / UnitFormatter.KG_TO_LB
                    }
                },
            )
        } else {
            // Metric steps add or subtract 0.1 kg from the stored value, and the field shows one
            // decimal, so 70.0 becomes 69.9.
            StepperField(
                value = "${String.format("%.1f", profile.weightKg)}",
                label = alvovelText(
                    alvovelDisplayText("Weight in kilograms"),
                    "Poids en kilogrammes",
                ),
                unit = "kg",
                onDecrement = {
                    mutate(onProfileChanged, rev, context, scope, profileSyncJob, profile) { profile.weightKg -= 0.1 }
                },
                onIncrement = {
                    mutate(onProfileChanged, rev, context, scope, profileSyncJob, profile) { profile.weightKg += 0.1 }
                },
            )
        }
    }
}
