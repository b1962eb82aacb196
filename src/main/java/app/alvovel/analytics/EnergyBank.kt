package app.alvovel.analytics

// Energy Bank — delegates to CapacityModel.

object EnergyBank {
    /**
     * Passes both nullable inputs through unchanged.
     */
    fun compute(recovery: Double?, strain100: Double?): CapacityModel.State? = CapacityModel.compute(recovery, strain100)
}
