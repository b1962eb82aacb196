package app.alvovel.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Single source of truth for the app's shape, spacing and size scale. Every layout
 * value lives here so a token change is one edit. Corner scale:
 *  - `cardRadius` — the shared squircle scale for cards and screens.
 *  - `cornerXs`   — micro corners.
 *  - `cornerSm`   — chips and inset swatches.
 *  - `cornerBadge`— small status tokens.
 *  - `cornerPill` — pill shapes.
 */
object Metrics {
    // 4/8dp spacing rhythm.
    /** 2dp hairline gap. */
    val space2 = 2.dp
    /** 4dp tight spacing. */
    val space4 = 4.dp
    /** 6dp spacing. */
    val space6 = 6.dp
    /** 8dp dense spacing. */
    val space8 = 8.dp
    /** 10dp spacing. */
    val space10 = 10.dp
    /** 12dp compact stack gap. */
    val space12 = 12.dp
    /** 14dp spacing. */
    val space14 = 14.dp
    /** 16dp padding. */
    val space16 = 16.dp
    /** 18dp padding. */
    val space18 = 18.dp
    /** 24dp padding. */
    val space24 = 24.dp

    /** Radius for the shared squircle card and screen surface scale. */
    val cardRadius = 18.dp
    val cornerXs = 2.dp
    val cornerSm = 12.dp
    val cornerBadge = 6.dp
    /**
     * 50dp exceeds half of any control height used here, so corners round fully into a pill.
     */
    val cornerPill = 50.dp

    val cardPadding = 16.dp
    /**
     * Aliases space12, so the default gap tracks the spacing scale rather than holding its own
     * value.
     */
    val gap = space12
    val sectionGap = 28.dp
    val screenPadding = 24.dp
    val tileHeight = 104.dp
    val chartHeight = 220.dp
    val divider = 1.dp
    /**
     * Derived from chartHeight, so 220dp gives 130dp; changing chartHeight moves this too.
     */
    val compactChartHeight = chartHeight - 90.dp
    /**
     * Derived from sectionGap: 28dp minus 20dp leaves an 8dp lift above the selector.
     */
    val selectorTopUp = sectionGap - 20.dp
    val iconButton = 36.dp
    val iconSmall = 18.dp
    val selectorPadding = 10.dp
    val selectorSpacing = 8.dp
    /**
     * The wide variant is narrower than sparkWidth; the names do not reflect the sizes.
     */
    val sparkWidthWide = 48.dp
    val sparkWidth = 58.dp
    val sparkHeight = 22.dp
    val stageStripHeight = 34.dp
    val trendStripHeight = 120.dp
    val sparklineHeight = 28.dp
    /**
     * Tied to cardRadius, so the bar is 18dp tall and follows any change to the card corner scale.
     */
    val segmentBarHeight = cardRadius
    val legendSwatch = 9.dp
    val legendLineWidth = 14.dp
    val legendLineHeight = 3.dp
    val progressHeight = 10.dp
}
