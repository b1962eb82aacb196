package app.alvovel.ui

import app.alvovel.data.SleepSession

// Saves edited start/end timestamps of a sleep session.
suspend fun sleepSessionTimesUpdate(vm: AppViewModel, session: SleepSession, start: Long, end: Long) {
    // Forwards start and end unchanged; any range checking happens in the view model.
    vm.updateSleepSessionTimes(session, start, end)
}
