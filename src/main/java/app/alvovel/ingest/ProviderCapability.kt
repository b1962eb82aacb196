/*
 * Lists the kinds of data a provider can supply; each ProviderCatalog entry declares its own set
 * of these.
 */
package app.alvovel.ingest

enum class ProviderCapability {
    DAILY_VITALS,
    RAW_HEART_RATE,
    HRV,
    SLEEP,
    SLEEP_STAGES,
    BLOOD_OXYGEN,
    RESPIRATION,
    SKIN_TEMPERATURE,
    STEPS,
    WORKOUTS,
    GPS_ROUTES,
    VO2_MAX,
    BODY_WEIGHT,
    NUTRITION,
    DEVICE_BATTERY,
}
