/*
 * Turns a CapacityModel.State into an additive receipt. It starts from the morning value,
 * subtracts each drain and adds the rest gain, then checks that this sum agrees with the published
 * capacity. materialCapacityReceiptLines trims the receipt down to the lines that actually move
 * the total.
 */
@file:JvmName("CapacityReceiptUiKt")

package app.alvovel.ui

import app.alvovel.analytics.CapacityModel

import kotlin.math.abs

fun capacityReceiptUi(state: CapacityModel.State): CapacityReceiptUi {
    // Strength is clamped into 0..activityDrain so that cardio, the remainder, is never negative.
    // For example, activity 12 and strength 15 give strength 12 and cardio 0.
    val strength = state.strengthDrainPct.coerceIn(0.0, state.activityDrainPct.coerceAtLeast(0.0))
    val cardio = (state.activityDrainPct - strength).coerceAtLeast(0.0)
    val displayCapacity = state.capacityPct
    val displayMorning = state.morningPct
    // The sum is clamped to 0..morning. For example, morning 80 with drains totalling 30 and a
    // gain of 5 gives 55.
    val reconstructed = (
        displayMorning -
            cardio -
            strength -
            state.timeAwakeDrainPct -
            state.signalDrainPct -
            state.checkInDrainPct +
            state.restGainPct
        ).coerceIn(0.0, displayMorning)
    // Rest and nap gain must agree within 0.05, and coherent also requires this.
    val split = abs(state.restGainPct - state.napGainPct) <= 0.05
    return CapacityReceiptUi(
        publishedCapacity = displayCapacity,
        reconstructedCapacity = reconstructed,
        lines = listOf(
            CapacityReceiptLine(CapacityReceiptComponent.MORNING, displayMorning),
            CapacityReceiptLine(CapacityReceiptComponent.CARDIO_MOVEMENT, -cardio),
            CapacityReceiptLine(CapacityReceiptComponent.STRENGTH, -strength),
            CapacityReceiptLine(CapacityReceiptComponent.TIME_AWAKE, -state.timeAwakeDrainPct),
            CapacityReceiptLine(CapacityReceiptComponent.BODY_SIGNALS, -state.signalDrainPct),
            CapacityReceiptLine(CapacityReceiptComponent.CHECK_IN, -state.checkInDrainPct),
            CapacityReceiptLine(CapacityReceiptComponent.NAP_REST, state.restGainPct),
        ),
        confidenceScore = state.confidenceScore.coerceIn(0, 100),
        confidenceDetail = state.confidenceDetail,
        modelVersion = state.modelVersion,
        hoursAwake = state.hoursAwake,
        sleepDebtMinutes = state.sleepDebtMinutes,
        sleepNeedHours = state.sleepNeedHours,
        napSleepMinutes = state.napSleepMinutes,
        coherent = abs(reconstructed - displayCapacity) <= 0.05 && split,
    )
}

/**
 * Always keeps the morning line, plus any other line whose magnitude exceeds 0.05, so zero drains
 * drop out.
 */
fun materialCapacityReceiptLines(receipt: CapacityReceiptUi): List<CapacityReceiptLine> =
    receipt.lines.filter { it.component == CapacityReceiptComponent.MORNING || abs(it.impact) > 0.05 }
