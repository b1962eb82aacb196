/*
 * Tests that HrvAnalyzer.analyzeRaw drops outlying intervals before computing its metrics and
 * returns no metrics when too few clean intervals remain.
 */
package app.alvovel.analytics

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class HrvAnalyzerTest {
    @Test
    fun artifactsAndEctopicBeatsAreDroppedBeforeRmssd() {
        // Alternating 800 and 820 makes every successive difference 20, so RMSSD is 20, the mean
        // is 810 and pNN50 is 0.
        val clean = List(30) { if (it % 2 == 0) 800.0 else 820.0 }
        val raw = clean.subList(0, 10) + 1200.0 + 250.0 + clean.subList(10, 30)
        val result = HrvAnalyzer.analyzeRaw(raw)
        assertEquals(32, result.nInput)
        assertEquals(30, result.nClean)
        assertEquals(20.0, result.rmssd!!, 1e-9)
        assertEquals(810.0, result.meanNN!!, 1e-9)
        assertEquals(0.0, result.pnn50!!, 1e-9)
    }

    @Test
    fun tooFewCleanBeatsGiveNoMetrics() {
        val result = HrvAnalyzer.analyzeRaw(List(19) { 800.0 } + 2500.0)
        assertNull(result.rmssd)
        assertEquals(20, result.nInput)
        assertEquals(0, result.nClean)
    }
}
