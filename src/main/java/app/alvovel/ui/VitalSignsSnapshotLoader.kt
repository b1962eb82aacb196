package app.alvovel.ui

import app.alvovel.data.SourceTruthResolver

/** Loads the source-truth snapshot for the selected day. */
internal suspend fun loadVitalSignsSnapshot(
    vm: AppViewModel,
    selectedDayKey: String,
) = SourceTruthResolver.load(vm.repo, selectedDayKey)
