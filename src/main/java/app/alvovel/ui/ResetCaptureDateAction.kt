/*
 * Resets the capture date state to the start date from the supplied store config.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class ResetCaptureDateAction(
    private val config: TransformationStore.Config,
    private val captureDate: MutableState<LocalDate>
) : () -> Unit {
    override fun invoke() {
        captureDate.value = config.startDate
    }
}
