/*
 * Sets the capture date state to today's date in the system default time zone.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class CaptureDateTodayAction(
    private val captureDate: MutableState<LocalDate>
) : () -> Unit {
    override fun invoke() {
        captureDate.value = LocalDate.now()
    }
}
