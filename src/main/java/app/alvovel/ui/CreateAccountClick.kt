/*
 * Passes the fixed create flag to the account callback each time it is invoked.
 */
package app.alvovel.ui

private class CreateAccountClick(private val onCreateAccount: (Boolean) -> Unit, private val create: Boolean) : () -> Unit {
    override fun invoke() = onCreateAccount(create)
}
