/*
 * Forwards a chosen phone-alarm target in minutes to the view model unchanged.
 */
package app.alvovel.ui

internal class SmartAlarmTargetMinutes(
    private val vm: AppViewModel,
) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        vm.setPhoneAlarmTargetMinutes(minutes)
    }
}
