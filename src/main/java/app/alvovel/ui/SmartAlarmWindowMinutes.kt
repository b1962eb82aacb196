/*
 * Forwards a chosen phone-alarm window in minutes to the view model unchanged.
 */
package app.alvovel.ui

internal class SmartAlarmWindowMinutes(
    private val vm: AppViewModel,
) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        vm.setPhoneAlarmWindowMinutes(minutes)
    }
}
