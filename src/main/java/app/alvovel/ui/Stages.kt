/*
 * Holds sleep-stage amounts and sums them into a total and an asleep figure.
 */
package app.alvovel.ui

/** Sleep-stage breakdown. */
data class Stages(
    val awake: Double,
    val light: Double,
    val deep: Double,
    val rem:  Double,
) {
    val total: Double get() = awake + light + deep + rem
    /**
     * Leaves out awake, so awake 1, light 4, deep 2 and rem 1 give asleep 7 against total 8.
     */
    val asleep: Double get() = light + deep + rem
}
