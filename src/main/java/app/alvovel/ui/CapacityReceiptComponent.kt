/*
 * Identifies each kind of line a capacity receipt can show.
 */
package app.alvovel.ui

enum class CapacityReceiptComponent {
    MORNING,
    CARDIO_MOVEMENT,
    STRENGTH,
    TIME_AWAKE,
    BODY_SIGNALS,
    CHECK_IN,
    NAP_REST,
}
