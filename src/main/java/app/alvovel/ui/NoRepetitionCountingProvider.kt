/*
 * Reports repetition counting unavailable: begin always returns false, and stop does nothing.
 */
package app.alvovel.ui

object NoRepetitionCountingProvider : RepetitionCountingProvider {
    override val available: Boolean = false

    override fun begin(exerciseId: String): Boolean = false

    override fun stop() {}
}
