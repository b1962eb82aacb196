/*
 * Keeps a sliding average of the last five valid heart-rate readings and the lowest such average
 * seen since reset. shouldWake turns true from the tenth valid reading on, once the current
 * average is 6 bpm or more above that floor. Call reset before each new window.
 */
package app.alvovel.alarm

/**
 * Decides, from live heart rate inside the wake window, when the sleeper has come up into light
 * sleep: the recent average has risen clearly above the lowest average seen in the window.
 */
class SleepWindowWatcher {
    private val recent = ArrayDeque<Int>()
    private var readings = 0
    private var floorAvg = Double.MAX_VALUE

    /** Forgets every reading, for a new window. */
    fun reset() {
        recent.clear()
        readings = 0
        floorAvg = Double.MAX_VALUE
    }

    /** Takes one reading; 0 (or below) is a missing reading and never wakes. */
    fun shouldWake(hr: Int): Boolean {
        if (hr <= 0) return false
        recent.addLast(hr)
        if (recent.size > AVG_READINGS) recent.removeFirst()
        readings++
        if (recent.size < AVG_READINGS) return false
        val avg = recent.average()
        if (avg < floorAvg) floorAvg = avg
        // Example: the floor average is 52, then 58, 59, 60, 58, 60 average 59, which is 7 above
        // it, so it wakes.
        return readings >= MIN_READINGS && avg - floorAvg >= RISE_BPM
    }

    private companion object {
        const val AVG_READINGS = 5
        const val MIN_READINGS = 10
        const val RISE_BPM = 6.0
    }
}
