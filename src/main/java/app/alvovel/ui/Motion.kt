package app.alvovel.ui

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing

/** Motion tokens: durations and easing curves. */
object Motion {
    /** 180ms lightweight state change. */
    const val durationFast = 180
    /** 300ms standard tap acknowledgement. */
    const val durationStandard = 300
    /** 900ms reveal. */
    const val durationSlow = 900
    /** 3200ms breath loop. */
    const val breathPeriodMs = 3200

    /** Curve for fast acknowledgements. */
    val easeOut: Easing = LinearOutSlowInEasing
    /** Symmetric transition. */
    val easeInOut: Easing = FastOutSlowInEasing
    /** Charts draw in. */
    val drawIn: Easing = LinearOutSlowInEasing
    /** The interactive curve — cubic-bezier(0.2,0,0,1). */
    val interactive: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
}
