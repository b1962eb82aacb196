package app.alvovel.ui

import java.util.Comparator

/** Orders RR intervals by timestamp, ascending. */
private class RrIntervalTsComparator : Comparator<app.alvovel.data.RrInterval> {
    /**
     * compareValues gives ascending order, with null timestamps first if the type allows them.
     */
    override fun compare(a: app.alvovel.data.RrInterval, b: app.alvovel.data.RrInterval) =
        compareValues(a.ts, b.ts)
}
