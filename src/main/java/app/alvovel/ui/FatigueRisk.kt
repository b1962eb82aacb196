/*
 * Holds a numeric score, an integer confidence and detail text together.
 */
package app.alvovel.ui

internal data class FatigueRisk (
    val score  : Double ,
    val confidence  : Int ,
    val detail  : String ,
)
