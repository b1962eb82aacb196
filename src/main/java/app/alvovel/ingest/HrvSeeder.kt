package app.alvovel.ingest

import app.alvovel.ingest.HealthConnectImporter.DayAcc

/**
 * Seeds a day's HRV from a single reading (same shape as [RhrSeeder]); the value is set, never
 * accumulated.
 */
internal val HrvSeeder: (DayAcc, Double) -> Unit = { day, v ->
    day.hrvSum = v
    day.hrvCount = 1
}
