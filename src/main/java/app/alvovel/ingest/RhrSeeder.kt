package app.alvovel.ingest

import app.alvovel.ingest.HealthConnectImporter.DayAcc

/**
 * Seeds a day's resting HR from a single reading, rounded to whole bpm.
 */
internal val RhrSeeder: (DayAcc, Double) -> Unit = { day, v ->
    day.rhrSum = Math.rint(v).toLong()
    day.rhrCount = 1
}
