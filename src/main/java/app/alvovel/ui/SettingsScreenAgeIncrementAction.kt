/*
 * Adds one to the profile age by writing ProfileStore directly, outside mutate.
 */
package app.alvovel.ui

internal class SettingsScreenAgeIncrementAction(private val profile: ProfileStore) : () -> Unit {
    override fun invoke() {
        profile.age = profile.age + 1
    }
}
