/*
 * Reports an age one below the captured age, with no lower bound.
 */
package app.alvovel.ui

internal class DecrementAge(private val onAge: (Int) -> Unit, private val age: Int) : () -> Unit {
    override fun invoke() = onAge(age - 1)
}
