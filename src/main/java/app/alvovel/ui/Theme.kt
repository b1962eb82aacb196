/*
 * Builds one fixed dark Material 3 theme from the Palette, AlvovelType and Metrics values. A color
 * scheme, a typography mapping and a shape scale are created once as top-level values.
 * AlvovelTheme then hands all three to MaterialTheme around the given composable content, so every
 * screen wrapped in it reads these roles.
 */
package app.alvovel.ui

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * surfaceTint is the same color as surface, so any tonal elevation overlay blends the raised
 * surface with itself instead of shifting its hue.
 */
private val AlvovelColorScheme = darkColorScheme(
    primary = Palette.accent,
    onPrimary = Palette.goldDeepText,
    primaryContainer = Palette.accentMuted,
    onPrimaryContainer = Palette.textPrimary,
    secondary = Palette.metricPurple,
    onSecondary = Color(0xFF101421),
    background = Palette.surfaceBase,
    onBackground = Palette.textPrimary,
    surface = Palette.surfaceRaised,
    onSurface = Palette.textPrimary,
    surfaceVariant = Palette.surfaceOverlay,
    onSurfaceVariant = Palette.textSecondary,
    surfaceTint = Palette.surfaceRaised,
    error = Palette.statusCritical,
    onError = Color.White,
    outline = Palette.hairline,
    outlineVariant = Palette.hairlineStrong,
)

/**
 * Several material roles share one Alvovel style: titleSmall and labelLarge both use headline,
 * bodySmall and labelMedium both use caption.
 */
private val AlvovelMaterialTypography = Typography(
    displayLarge = AlvovelType.display(72f),
    titleLarge = AlvovelType.title1,
    titleMedium = AlvovelType.title2,
    titleSmall = AlvovelType.headline,
    bodyLarge = AlvovelType.body,
    bodyMedium = AlvovelType.subhead,
    bodySmall = AlvovelType.caption,
    labelLarge = AlvovelType.headline,
    labelMedium = AlvovelType.caption,
    labelSmall = AlvovelType.overline,
)

/**
 * medium takes its radius from Metrics.cardRadius, so components drawn with the medium shape
 * follow that metric, while the other steps are fixed at 8, 12, 20 and 28 dp.
 */
private val AlvovelShapes = Shapes(
    extraSmall = RoundedCornerShape(8.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(Metrics.cardRadius),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp),
)

@Composable
fun AlvovelTheme(content: @Composable () -> Unit) {
    // The system setting is read but the theme is always dark.
    isSystemInDarkTheme()
    // The scheme, shapes and typography are file-level values built once, so every call passes the
    // same instances rather than rebuilding them on recomposition.
    MaterialTheme(
        colorScheme = AlvovelColorScheme,
        shapes = AlvovelShapes,
        typography = AlvovelMaterialTypography,
        content = content,
    )
}
