package app.alvovel.ui

import kotlinx.coroutines.delay

internal suspend fun AppViewModel.logBodySourceAuditAfterSettle() {
    // Audit body sources once the launch has had time to settle.
    delay(4_000L)
    // Called once per launch, four seconds after this function starts.
    logBodySourceAudit("launch-after-settle")
}
