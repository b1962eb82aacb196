package app.alvovel.ui

/** One series resolved for a trends range. [effective] is the range actually used, [widened] tells
 *  whether it was widened, and [caption] is the note shown with the series. */
internal data class ResolvedMetric(
    val values: List<Double>,
    val dates: List<String>,
    val effective: TrendsRange,
    val widened: Boolean,
    val caption: String
)
