package app.alvovel.ui

import androidx.compose.runtime.MutableState

import app.alvovel.analytics.PerformanceCalibration

import java.time.LocalDate

// Field values are read when the action runs, not when it is created.
internal fun calibrationSaveAction(
    vo2: MutableState<String>,
    maxHr: MutableState<String>,
    lt1Hr: MutableState<String>,
    lt2Hr: MutableState<String>,
    vt1Hr: MutableState<String>,
    vt2Hr: MutableState<String>,
    fieldHr: MutableState<String>,
    fieldVo2: MutableState<String>,
    ftp: MutableState<String>,
    cp: MutableState<String>,
    onSave: (PerformanceCalibration) -> Unit,
): () -> Unit = {
    onSave(
        PerformanceCalibration(
            vo2.value.toDoubleInRange(20.0, 95.0),
            maxHr.value.toIntInRange(120, 230),
            vt1Hr.value.toIntInRange(80, 210),
            vt2Hr.value.toIntInRange(90, 220),
            lt1Hr.value.toIntInRange(80, 210),
            lt2Hr.value.toIntInRange(90, 220),
            fieldHr.value.toIntInRange(80, 220),
            fieldVo2.value.toDoubleInRange(20.0, 95.0),
            ftp.value.toIntInRange(60, 600),
            cp.value.toIntInRange(60, 700),
            LocalDate.now().toString(),
        ),
    )
}
