/*
 * Gives each of four accent domains its colors, gradient stops, data gradient and display label,
 * reading Palette in getters on every access so values follow whatever theme Palette currently
 * exposes. Each getter is an exhaustive when, so a new constant needs a branch in each one except
 * dataStops, whose else covers it.
 */
package app.alvovel.ui

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Per-domain accent identity (theme-aware). Values are read from [Palette]
 * on each access so they follow the current theme.
 */
@Immutable
enum class DomainTheme {
    Charge,
    Effort,
    Rest,
    Stress;

    /**
     * Nothing is stored per constant; a Color kept elsewhere keeps the theme it was read under.
     */
    val color: Color
        get() = when (this) {
            Charge -> Palette.chargeColor
            Effort -> Palette.effortColor
            Rest -> Palette.restColor
            Stress -> Palette.stressColor
        }

    val deep: Color
        get() = when (this) {
            Charge -> Palette.chargeDeep
            Effort -> Palette.effortDeep
            Rest -> Palette.restDeep
            Stress -> Palette.stressDeep
        }

    val bright: Color
        get() = when (this) {
            Charge -> Palette.chargeBright
            Effort -> Palette.effortBright
            Rest -> Palette.restBright
            Stress -> Palette.stressBright
        }

    val glow: Color
        get() = when (this) {
            Charge -> Palette.chargeGlow
            Effort -> Palette.effortGlow
            Rest -> Palette.restGlow
            Stress -> Palette.stressGlow
        }

    val gradientStops: List<Pair<Float, Color>>
        get() = when (this) {
            Charge -> Palette.chargeGradientStops
            Effort -> Palette.effortGradientStops
            Rest -> Palette.restGradientStops
            Stress -> Palette.stressGradientStops
        }

    // Exertion uses the strain gradient; every other domain uses the recovery gradient.
    val dataStops: List<Pair<Float, Color>>
        get() = when (this) {
            Effort -> Palette.strainStops
            else -> Palette.recoveryStops
        }

    /**
     * Labels name the user-facing domain, which differs from the constant name for Charge, Effort
     * and Rest; only Stress matches.
     */
    val label: String
        get() = when (this) {
            Charge -> "Recovery"
            Effort -> "Exertion"
            Rest -> "Sleep"
            Stress -> "Stress"
        }
}
