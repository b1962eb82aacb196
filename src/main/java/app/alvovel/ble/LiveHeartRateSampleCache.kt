/*
 * Caches one live BPM reading as a single-sample batch under a fixed device id and timestamp nowS;
 * runCatching swallows any repository failure.
 */
package app.alvovel.ble

import app.alvovel.data.HrSample
import app.alvovel.data.WhoopRepository

internal suspend fun cacheLiveHeartRateSample(
    repository: WhoopRepository,
    nowS: Long,
    bpm: Int,
) {
    runCatching {
        repository.cacheHrSamples(
            listOf(
                HrSample(
                    deviceId = "alvovel-live-heart-rate",
                    ts = nowS,
                    bpm = bpm,
                ),
            ),
        )
    }
}
