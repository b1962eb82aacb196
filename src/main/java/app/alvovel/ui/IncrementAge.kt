/*
 * Reports an age one above the captured age, with no upper bound.
 */
package app.alvovel.ui

internal class IncrementAge(private val onAge: (Int) -> Unit, private val age: Int) : () -> Unit {
    override fun invoke() = onAge(age + 1)
}
