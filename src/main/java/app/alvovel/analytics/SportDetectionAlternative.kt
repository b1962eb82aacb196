/*
 * Formats a candidate as its sport, a space, then its confidence rounded to two decimals under
 * Locale.US, so the separator is a period: 0.876 becomes "0.88".
 */
package app.alvovel.analytics

import java.util.Locale

internal object SportDetectionAlternative : (SportClassifier.Candidate) -> CharSequence {
    override fun invoke(candidate: SportClassifier.Candidate): CharSequence =
        "${candidate.sport} ${String.format(Locale.US, "%.2f", candidate.confidence)}"
}
