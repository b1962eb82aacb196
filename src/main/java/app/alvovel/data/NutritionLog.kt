package app.alvovel.data

// --- Nutrition intake ---

data class NutritionLog(
    val id: String, val day: String, val loggedAt: Long, val name: String,
    val serving: String? = null,
    val barcode: String? = null,
    val calories: Double = 0.0,
    val proteinG: Double = 0.0, val carbsG: Double = 0.0, val fatG: Double = 0.0,
    val waterMl: Double = 0.0,
    // Optional detail fields. Null (not 0) when the value is unknown.
    val fiberG: Double? = null, val caffeineMg: Double? = null, val sugarG: Double? = null,
    val sodiumMg: Double? = null,
    val source: String = "manual",
)
