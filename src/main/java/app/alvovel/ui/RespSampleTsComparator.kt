package app.alvovel.ui

import java.util.Comparator

/** Orders respiratory-rate samples by timestamp, ascending. */
private class RespSampleTsComparator : Comparator<app.alvovel.data.RespSample> {
    /**
     * compareValues gives ascending order, with null timestamps first if the type allows them.
     */
    override fun compare(a: app.alvovel.data.RespSample, b: app.alvovel.data.RespSample) =
        compareValues(a.ts, b.ts)
}
