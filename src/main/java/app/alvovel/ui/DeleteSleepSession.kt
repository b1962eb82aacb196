/*
 * Suspends while handing the session's removal to the view model's deleteSleepSession.
 */
package app.alvovel.ui

import app.alvovel.data.SleepSession

suspend fun sleepSessionDelete(vm: AppViewModel, session: SleepSession) {
    vm.deleteSleepSession(session)
}
