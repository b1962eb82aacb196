package app.alvovel.ingest

/**
 * Sentinels make the first sample win: first starts at Long.MAX_VALUE, last at Long.MIN_VALUE.
 */
internal data class HeartRateMutableEvidence(
    var count: Int,
    var first: Long,
    var last: Long,
    var peakBpm: Int,
    var peakEpoch: Long,
) {
    // fromEpoch only seeds the default peak time; it takes no part in equality or copies.
    constructor(
        fromEpoch: Long,
        count: Int = 0,
        first: Long = Long.MAX_VALUE,
        last: Long = Long.MIN_VALUE,
        peakBpm: Int = 0,
        peakEpoch: Long = fromEpoch,
    ) : this(count, first, last, peakBpm, peakEpoch)
}
