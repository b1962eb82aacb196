package app.alvovel.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import java.time.LocalTime

/**
 * Alvovel design tokens.
 *
 * Dark surfaces, green recovery gradient, blue strain gradient, plus the
 * helpers that sample those gradients and build the shared brushes.
 */
object Palette {
    // ── Surfaces ────────────────────────────────────────────────────────────────
    /** Near-black app background. */
    val surfaceBase      = Color(0xFF050B13)
    /**
     * Raised, overlay and inset step lighter or darker around surfaceBase. The top-level screen
     * gradients settle on surfaceBase, so a change there moves every backdrop's lower part.
     */
    val surfaceRaised    = Color(0xFF0A1724)
    val surfaceOverlay   = Color(0xFF0D1D2B)
    val surfaceInset     = Color(0xFF07111B)     // sunken (text fields, chips)

    // ── Hairlines ───────────────────────────────────────────────────────────────
    val hairline         = Color(0x1AFFFFFF)   // 1px white-ish
    /**
     * The leading byte is alpha, so this line is about 22% white against roughly 10% for hairline.
     */
    val hairlineStrong   = Color(0x38FFFFFF)

    // ── Type ────────────────────────────────────────────────────────────────────
    val textPrimary      = Color(0xFFF5F7FA)
    val textSecondary    = Color(0xFFB7C0CA)
    val textTertiary     = Color(0xFF7F8A98)
    /**
     * The 0x33 alpha, about 20%, applied to the accent hue keeps the glow faint over dark
     * surfaces.
     */
    val glowAmbient      = Color(0x3320E58D)
    // ── Brand ───────────────────────────────────────────────────────────────────
    val accent           = Color(0xFF20E58D)
    val accentHover      = Color(0xFF62F0B0)
    val accentMuted      = Color(0xFF0C3428)
    val focusRing        = Color(0xFF20E58D)
    val cardShadow       = Color(0x66000000)

    // ── Recovery gradient stops (5-stop) ───────────────────────────────────────
    val recovery000 = Color(0xFF0E7A45)         // 0.000  dark green
    val recovery030 = Color(0xFF12A55D)
    val recovery055 = Color(0xFF16E37A)
    val recovery078 = Color(0xFF55EE9C)
    val recovery100 = Color(0xFF8FF7C0)

    /**
     * recoveryColor samples these stops with score/100, so a score of 55 lands exactly on
     * recovery055.
     */
    val recoveryStops: List<Pair<Float, Color>> = listOf(
        0.000f to recovery000,
        0.300f to recovery030,
        0.550f to recovery055,
        0.780f to recovery078,
        1.000f to recovery100,
    )


    // ── Strain gradient stops (4-stop: deep blue → light blue) ─────────────────
    val strain000 = Color(0xFF1E5FB8)
    val strain033 = Color(0xFF2E76E0)
    val strain066 = Color(0xFF3D8BFF)
    val strain100 = Color(0xFF74AEFF)

    /**
     * strainColor and effortTint both sample these stops. Positions must stay ascending for sample
     * to find the right segment.
     */
    val strainStops: List<Pair<Float, Color>> = listOf(
        0.00f to strain000, 0.33f to strain033, 0.66f to strain066, 1.00f to strain100,
    )

    // ── Sleep stage colors ─────────────────────────────────────────────────────
    val sleepAwake   = Color(0xFF7C7C86)
    val sleepLight   = Color(0xFFA074F2)
    val sleepDeep    = Color(0xFF6B4ED9)
    val sleepREM     = Color(0xFFC9B6FF)

    // ── HR zones — discrete, not a gradient ────────────────────────────────────
    val zone1 = Color(0xFF3D8BFF)
    val zone2 = Color(0xFF16C2A8)
    val zone3 = Color(0xFFE8B84B)
    val zone4 = Color(0xFFF0883D)
    val zone5 = Color(0xFFFF5D6C)

    // Index 0 repeats zone 1 so zone numbers 1..5 index the list directly.
    val hrZones: List<Color> = listOf(zone1, zone1, zone2, zone3, zone4, zone5)

    // Status and metric colors.
    val statusPositive = Color(0xFF16E37A)
    val statusWarning = Color(0xFFE8B84B)
    val statusCritical = Color(0xFFFF5D6C)
    val metricCyan = Color(0xFF3FA9C9)
    val metricPurple = Color(0xFFB79CFF)
    val metricAmber = Color(0xFFE8B84B)
    val metricRose = Color(0xFFFF5D6C)

    val fitnessColor = Color(0xFF12B5A6)

    // ── Per-pillar colors ──────────────────────────────────────────────────────
    val chargeColor = Color(0xFF16E37A)
    val chargeDeep = Color(0xFF0E7A45)
    val chargeBright = Color(0xFF8FF7C0)
    val chargeGlow = Color(0xFF16E37A)
    val effortColor = Color(0xFF3D8BFF)
    val effortDeep = Color(0xFF1E5FB8)
    val effortBright = Color(0xFF74AEFF)
    val effortGlow = Color(0xFF3D8BFF)
    val restColor = Color(0xFFB79CFF)
    val restDeep = Color(0xFF6B4ED9)
    val restBright = Color(0xFFC9B6FF)
    val restGlow = Color(0xFFB79CFF)
    val stressColor = Color(0xFFE8B84B)
    val stressDeep = Color(0xFF16C2A8)
    val stressBright = Color(0xFFFF5D6C)
    val stressGlow = Color(0xFFE8B84B)

    // ── Per-pillar gradients ───────────────────────────────────────────────────
    val chargeGradientStops: List<Pair<Float, Color>> = listOf(0f to chargeDeep, 1f to chargeBright)
    val effortGradientStops: List<Pair<Float, Color>> = listOf(0f to effortDeep, 1f to effortBright)
    val restGradientStops: List<Pair<Float, Color>> = listOf(0f to restDeep, 1f to restBright)
    /**
     * These literals match stressDeep, stressColor and stressBright, so editing one of those
     * values does not change this gradient.
     */
    val stressGradientStops: List<Pair<Float, Color>> = listOf(0f to Color(0xFF16C2A8), 0.5f to Color(0xFFE8B84B), 1f to Color(0xFFFF5D6C))

    // ── Background gradients ───────────────────────────────────────────────────
    /** Subtle radial highlight surrounding a hero / detail card. */
    fun heroGlow(color: Color = accent): Brush =
        Brush.radialGradient(
            0.00f to color.copy(alpha = 0.20f),
            0.55f to color.copy(alpha = 0.06f),
            1.00f to Color.Transparent,
        )

    // ── Scenic backdrop ─────────────────────────────────────────────────────────
    /** Centre and edge colors of the scenic backdrop. */
    val scenicCenter: Color   get() = Color(0xFF141417)
    /**
     * These are getters, so every read builds a new Color value rather than reading a stored
     * field.
     */
    val scenicEdge: Color     get() = Color(0xFF0A0A0C)

    /** Star color for the scenic backdrop. */
    val scenicStar: Color     get() = Color(0xFFC8CED6)

    /** Sky color for the top of the screen at the given hour. */
    fun skyTop(hour: Int = LocalTime.now().hour): Color = when (hour) {
        in 5..7 -> Color(0xFF233044)
        in 8..10 -> Color(0xFF18312F)
        in 11..15 -> Color(0xFF17324A)
        in 16..18 -> Color(0xFF3A2B2A)
        in 19..20 -> Color(0xFF28243D)
        else -> Color(0xFF11182B)
    }

    /** Time-of-day sky wash at the top, resolving into the app background. */
    fun screenBackground(): Brush = Brush.verticalGradient(
        0.0f to skyTop(),
        0.32f to surfaceBase,
        1.0f to surfaceBase,
    )

    /** Vertical backdrop for Sleep screens that draw their own background. */
    fun sleepBackground(): Brush =
        Brush.verticalGradient(
            0.0f to Color(0xFF201A38),
            0.38f to Color(0xFF0D1323),
            1.0f to surfaceBase,
        )

    // ── Glass-card colors ──────────────────────────────────────────────────────
    // Gradient fill (top → bottom), interior refraction highlight, lit edge and
    // shadow edge.
    /** Translucent dark navy fill, lighter toward the top. */
    val cardFillTop: Color    get() = Color(0xF20D1C2A)   //  0.95
    /**
     * All three fill stops share the same 0xF2 alpha, so only the hue darkens from top to bottom.
     */
    val cardFillMid: Color    get() = Color(0xF20A1622)   //  0.95
    val cardFillBottom: Color get() = Color(0xF207111B)   //  0.95
    /** Soft interior refraction highlight baked into the upper fill. */
    val cardRefraction: Color get() = Color(0x26FFFFFF)   // 15% white
    /** Lit top/left edge (light from upper-left). */
    val cardEdgeLit: Color    get() = Color(0x2EFFFFFF)
    /** Deep bottom/right edge for weight. */
    val cardEdgeShadow: Color get() = Color(0x66000000)

    /**
     * gold is green here because it reuses statusPositive, and goldGradient runs from light to
     * deep around it.
     */
    val gold: Color          get() = statusPositive
    val goldLight: Color     get() = Color(0xFF5FF0A8)
    val goldDeep: Color   get() = Color(0xFF0E9E58)
    val goldDeepText: Color  get() = Color(0xFF052A16)

    /**
     * A new list is built on every read, unlike recoveryStops, which is created once.
     */
    val goldGradient: List<Pair<Float, Color>>
        get() = listOf(0f to goldLight, 0.5f to gold, 1f to goldDeep)

    // ── Signal (yellow highlighter) ────────────────────────────────────────────
    val signalYellow: Color    get() = Color(0xFFFFD63D)

    // ── Titanium metal gradient ────────────────────────────────────────────────
    val titaniumTop: Color     get() = Color(0xFFF1F3F5)
    val titaniumMid: Color     get() = Color(0xFFC9CFD4)
    val titaniumLow: Color     get() = Color(0xFF969DA4)
    val titaniumDeep: Color    get() = Color(0xFF6B737B)
    /**
     * The 0.4 and 0.75 stops split the metal into a broad highlight and a shorter dark falloff.
     */
    val titaniumGradient: List<Pair<Float, Color>>
        get() = listOf(
            0f to titaniumTop, 0.4f to titaniumMid,
            0.75f to titaniumLow, 1f to titaniumDeep,
        )

    /** Opacity for disabled elements. */
    const val disabledOpacity: Float = 0.40f

    // ── Color interpolation helpers ────────────────────────────────────────────
    private fun lerp(a: Color, b: Color, t: Float): Color {
        // The clamp keeps each channel within the two end colors, so the Color constructor never
        // receives a component outside 0..1.
        val k = t.coerceIn(0f, 1f)
        return Color(
            red   = a.red   + (b.red   - a.red)   * k,
            green = a.green + (b.green - a.green) * k,
            blue  = a.blue  + (b.blue  - a.blue)  * k,
            alpha = a.alpha + (b.alpha - a.alpha) * k,
        )
    }

    /** Sample a `(stop, color)` gradient at fraction `t ∈ 0..1`. */
    fun sample(stops: List<Pair<Float, Color>>, t: Float): Color {
        // An empty list gives transparent rather than throwing, and a single stop is a solid color
        // at every t.
        if (stops.isEmpty()) return Color.Transparent
        if (stops.size == 1) return stops[0].second
        // t is clamped, so out-of-range input settles on the end colors. For example, recovery at
        // 0.4 falls between the 0.30 and 0.55 stops, giving k = 0.1 / 0.25 = 0.4.
        val u = t.coerceIn(0f, 1f)
        var lo = stops.first(); var hi = stops.last()
        // The first adjacent pair whose closed range holds u wins, so a value exactly on an inner
        // stop takes the earlier segment, where k is 1 and the result is still that stop's color.
        // If no pair matches, lo and hi stay the first and last stops.
        for (i in 0 until stops.size - 1) {
            val a = stops[i]; val b = stops[i + 1]
            if (u in a.first..b.first) { lo = a; hi = b; break }
        }
        // Stops must be sorted by ascending position. With two stops at one position the span is
        // zero, so k falls back to 0 and the lower stop's color is returned instead of dividing by
        // zero.
        val span = (hi.first - lo.first).takeIf { it > 0f } ?: 0f
        val k = if (span > 0f) (u - lo.first) / span else 0f
        return lerp(lo.second, hi.second, k)
    }

    /** Recovery score 0..100 → color from the recovery gradient. */
    fun recoveryColor(score: Double): Color = sample(recoveryStops, (score / 100.0).toFloat())

    /** Daily strain 0..100 → color from the strain gradient. */
    fun strainColor(strain: Double): Color = sample(strainStops, (strain / 100.0).toFloat())

    /**
     * Unlike recoveryColor and strainColor, this takes a fraction that is already 0..1 and clamps
     * it here as a Double before narrowing to Float.
     */
    fun effortTint(fraction: Double): Color =
        sample(strainStops, fraction.coerceIn(0.0, 1.0).toFloat())

    /** Label for the band a recovery score falls into. */
    fun recoveryState(score: Double): String = when {
        // Bands are half-open on the upper side: 25 reads LOW, 88 reads PEAK, and a negative score
        // reads DEPLETED. A NaN score fails every comparison and lands on PEAK.
        score < 25 -> "DEPLETED"
        score < 50 -> "LOW"
        score < 70 -> "MODERATE"
        score < 88 -> "PRIMED"
        else       -> "PEAK"
    }

    /** Convenience: discrete color for HR zone (1..5). */
    fun hrZoneColor(zone: Int): Color = hrZones[zone.coerceIn(1, 5)]

    /** A linear horizontal gradient using the recovery stops. */
    fun recoveryBrush(): Brush = Brush.horizontalGradient(
        colorStops = *recoveryStops.toTypedArray()
    )

    /** A linear horizontal gradient using the strain stops. */
    fun strainBrush(): Brush = Brush.horizontalGradient(
        colorStops = *strainStops.toTypedArray()
    )
}
