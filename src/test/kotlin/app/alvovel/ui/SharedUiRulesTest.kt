/*
 * Unit tests for shared UI rules that need no screen: unit preferences and how temperature follows
 * the unit system, the four-in-the-morning journal day boundary, and the conversion from
 * centimetres to feet and inches. Only the application context from Robolectric is used.
 */
package app.alvovel.ui

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedUiRulesTest {
    @Test
    fun unitChoicesPersistAndTemperatureFollowsTheSystemUntilOverridden() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A fresh context with nothing stored reads as metric.
        assertEquals(UnitSystem.METRIC, UnitPrefs.system(context))
        AlvovelPrefs.setUnitSystem(context, UnitSystem.IMPERIAL)
        assertEquals(UnitSystem.IMPERIAL, UnitPrefs.system(context))
        assertEquals(TemperatureUnit.FAHRENHEIT, UnitPrefs.temperature(context))
        AlvovelPrefs.setTemperatureUnit(context, TemperatureUnit.CELSIUS)
        assertEquals(TemperatureUnit.CELSIUS, UnitPrefs.temperature(context))
        // Passing null removes the override, so the temperature follows imperial again.
        AlvovelPrefs.setTemperatureUnit(context, null)
        assertEquals(TemperatureUnit.FAHRENHEIT, UnitPrefs.temperature(context))
    }

    @Test
    fun journalDayRollsOverAtFourInTheMorning() {
        // At 03:59 on 10 March it is still the journal day of 9 March; from 04:00 it is 10 March.
        // A first argument of 1 at 02:00 goes one day further back, to 8 March.
        assertEquals("2026-03-09", journalDayKey(0L, LocalDateTime.of(2026, 3, 10, 3, 59)))
        assertEquals("2026-03-10", journalDayKey(0L, LocalDateTime.of(2026, 3, 10, 4, 0)))
        assertEquals("2026-03-08", journalDayKey(1L, LocalDateTime.of(2026, 3, 10, 2, 0)))
    }

    @Test
    fun heightShowsWholeFeetAndInchesOfTheRoundedTotal() {
        // 178 cm is about 70.08 in, rounded to 70, which is 5 ft 10 in; 182.88 cm is exactly 72
        // in, which is 6 ft 0 in.
        assertEquals(5 to 10, UnitFormatter.cmToFeetInches(178.0))
        assertEquals(6 to 0, UnitFormatter.cmToFeetInches(182.88))
    }
}
