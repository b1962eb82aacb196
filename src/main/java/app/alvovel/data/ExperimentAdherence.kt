package app.alvovel.data

/** Whether the user followed the experiment's plan on a day. */
enum class ExperimentAdherence { FOLLOWED, NOT_FOLLOWED }
