package app.alvovel.ui

/**
 * One home for the alpha steps used when a base tone sits on tinted or
 * chart surfaces.
 */
object StrandAlpha {
    /**
     * Alphas run from 0 (transparent) to 1 (opaque); soft fill 0.04 barely tints, strong fill 0.28
     * stays readable under labels.
     */
    const val chartLabel = 0.95f
    const val chartFillSoft = 0.04f
    const val chartFillStrong = 0.28f
    const val chartMarker = 0.35f
    const val chartShadow = 0.28f
    const val unselectedBar = 0.88f
    const val selectedBorder = 0.55f
    const val selectedFill = 0.12f
    const val warningBorder = 0.4f
    const val warningFill = 0.12f
    const val subtleLine = 0.6f
}
