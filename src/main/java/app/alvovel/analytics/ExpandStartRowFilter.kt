/*
 * Keeps gravity samples that have a sleep state and fall in the half-open span before start: with
 * start 1000 and lookbackS 300, ts 700 and 999 pass, while 1000 does not.
 */
package app.alvovel.analytics

import app.alvovel.data.GravitySample

private class ExpandStartRowFilter(
    private val start: Long,
    private val lookbackS: Long
) : Function1<GravitySample, Boolean> {
    override operator fun invoke(it: GravitySample): Boolean {
        val t = it.ts
        return t >= start - lookbackS &&
            t < start &&
            it.sleepState != null
    }
}
