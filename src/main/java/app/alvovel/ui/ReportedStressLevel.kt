package app.alvovel.ui

/** Reported-stress level, with a display [label]. */
enum class ReportedStressLevel(val label: String) {
    /**
     * NONE stands for no report given, not for zero stress.
     */
    NONE("not reported"), CALM("calm"), SOME("some"), HIGH("high");
}
