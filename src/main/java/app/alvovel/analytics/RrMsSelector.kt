package app.alvovel.analytics

import app.alvovel.data.RrInterval

/** Reads an interval's length in milliseconds as a Double. */
private object RrMsSelector : Function1<RrInterval, Double> {
    /**
     * Widened to Double so the value can feed floating-point sums and averages.
     */
    override operator fun invoke(value: RrInterval): Double = value.rrMs.toDouble()
}
