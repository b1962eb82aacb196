/*
 * A file-private function object that maps a WorkoutRange to its label property and changes
 * nothing else.
 */
package app.alvovel.ui

private object RangeBarLabelMapper : (WorkoutRange) -> String {
    override fun invoke(it: WorkoutRange): String {
        return it.label
    }
}
