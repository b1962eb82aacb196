/*
 * Draws the height stepper from the stored profile, as feet and inches in imperial mode and as
 * whole centimetres otherwise. Every tap funnels its change to profile.heightCm through mutate,
 * along with the callback, revision state, context, scope and sync job held by this instance.
 * Imperial steps snap to whole inches before converting back at 2.54 cm per inch.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class HeightFieldContent(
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
        // Reading unitSystem.value during composition makes a unit switch recompose into the other
        // branch.
        if (unitSystem.value == UnitSystem.IMPERIAL) {
            // Steps move by whole inches, converted back to centimetres
            val inches = UnitFormatter.cmToInches(profile.heightCm).roundToInt()
            // Feet and remainder feed only the text shown; both step callbacks work from the
            // rounded inches.
            val (feet, remainder) = UnitFormatter.cmToFeetInches(profile.heightCm)
            StepperField(
                value = "$feet\u2032 $remainder\u2033",
                label = alvovelText(
                    alvovelDisplayText("Height, $feet feet $remainder inches"),
                    "Taille, $feet pieds $remainder pouces",
                ),
                unit = null,
                onDecrement = {
                    mutate(onProfileChanged, rev, context, scope, profileSyncJob, profile) {
                        // Example: 175 cm is about 68.9 in, which rounds to 69, so one decrement
                        // stores 68 × 2.54 = 172.72 cm.
                        profile.heightCm = (inches - 1) * 2.54
                    }
                },
                onIncrement = {
                    mutate(onProfileChanged, rev, context, scope, profileSyncJob, profile) {
                        profile.heightCm = (inches + 1) * 2.54
                    }
                },
            )
        } else {
            // Metric steps change the stored value by exactly 1.0 without rounding, so 172.72
            // becomes 171.72 and shows as 172.
            StepperField(
                value = "${String.format("%.0f", profile.heightCm)}",
                label = alvovelText(
                    alvovelDisplayText("Height in centimetres"),
                    "Taille en centim\u00e8tres",
                ),
                unit = "cm",
                onDecrement = {
                    mutate(onProfileChanged, rev, context, scope, profileSyncJob, profile) { profile.heightCm -= 1.0 }
                },
                onIncrement = {
                    mutate(onProfileChanged, rev, context, scope, profileSyncJob, profile) { profile.heightCm += 1.0 }
                },
            )
        }
    }
}
