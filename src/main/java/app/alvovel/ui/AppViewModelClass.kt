package app.alvovel.ui

import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.alvovel.analytics.CoachMemoryStore
import app.alvovel.analytics.ManualWorkoutRescore
import app.alvovel.analytics.PublicBodyModelScorer
import app.alvovel.analytics.SleepStager
import app.alvovel.analytics.UserProfile
import app.alvovel.data.AdaptationReceiptResolver
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.SleepSession
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow
import java.io.File
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.alvovel.ui.dismissDetected as dismissDetectedPiece

/** The app's screen state; its jobs live in the AppViewModel* piece files. */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    val appContext: Context = application.applicationContext
    val repository: WhoopRepository = WhoopRepository.from(appContext)
    val repo: WhoopRepository get() = repository
    val deviceId: String = BodySourceIds.STRAP

    val coachMemoryStore = CoachMemoryStore(repository)
    val activeWorkoutSessionStore = ActiveWorkoutSessionStore(appContext)
    val profileStore = ProfileStore.from(appContext)
    var effectiveHrMax: Int = profileStore.hrMax

    internal val _workouts = MutableStateFlow<List<WorkoutRow>>(emptyList())
    val workouts: StateFlow<List<WorkoutRow>> = _workouts.asStateFlow()
    val _lastWorkout = MutableStateFlow<WorkoutRow?>(null)
    val lastWorkout: StateFlow<WorkoutRow?> = _lastWorkout.asStateFlow()
    val _pendingWorkoutAssessment = MutableStateFlow<WorkoutRow?>(null)
    val pendingWorkoutAssessment: StateFlow<WorkoutRow?> = _pendingWorkoutAssessment.asStateFlow()

    init {
        loadWorkouts()
        viewModelScope.launch { logBodySourceAuditAfterSettle() }
        viewModelScope.launch(Dispatchers.IO) { repairLocalWorkoutEffortOverlay() }
    }

    fun dismissDetected(row: WorkoutRow) {
        viewModelScope.launch { dismissDetectedPiece(row) }
    }

    fun currentProfile(): UserProfile = UserProfile(
        weightKg = profileStore.weightKg,
        heightCm = profileStore.heightCm,
        age = profileStore.age.toDouble(),
        sex = profileStore.sex,
        stepTicksPerStep = profileStore.stepTicksPerStep,
    )

    /**
     * Scores a manual workout from the stored HR of its window, leaving paused stretches out;
     * with too little HR the row comes back unchanged.
     */
    suspend fun fillManualWorkoutFromHrWindow(
        row: WorkoutRow,
        pauseWindows: List<WorkoutPauseWindow> = emptyList(),
    ): WorkoutRow {
        val samples = repository.workoutHrWindow(row, row.endTs, 500_000).samples
            .filter { s -> pauseWindows.none { s.ts * 1000L in it.startMs until it.endMs } }
        val scored = ManualWorkoutRescore.scored(samples, currentProfile(), effectiveHrMax.toDouble(), row.startTs, row.endTs + 1)
            ?: return row
        return row.copy(
            energyKcal = scored.kcal ?: row.energyKcal,
            avgHr = scored.avgHr ?: row.avgHr,
            maxHr = scored.maxHr ?: row.maxHr,
            strain = scored.strain,
        )
    }

    /**
     * Rewrites the computed daily Effort of the row's local day from that day's workouts, or from
     * [dayExertion] when the caller already combined it.
     */
    suspend fun refreshManualWorkoutDailyEffort(row: WorkoutRow, dayExertion: Double? = null) {
        val zone = ZoneId.systemDefault()
        val date = Instant.ofEpochSecond(row.startTs).atZone(zone).toLocalDate()
        val fromTs = date.atStartOfDay(zone).toEpochSecond()
        val toTs = date.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1L
        val dayWorkouts = repository.bodyWorkouts(fromTs, toTs, deviceId)
        val strain = dayExertion ?: PublicBodyModelScorer.combineWorkoutEfforts(dayWorkouts.mapNotNull { it.strain })
        val computedId = repository.computedDeviceId(deviceId)
        val day = date.toString()
        val current = repository.dailyMetrics(computedId, day, day).firstOrNull()
            ?: DailyMetric(deviceId = computedId, day = day)
        repository.upsertDailyMetrics(listOf(current.copy(strain = strain, exerciseCount = dayWorkouts.size)))
    }

    /** Evaluates and stores the adaptation receipts of the workouts of the last week. */
    internal suspend fun refreshRecentAdaptationReceipts(rows: List<WorkoutRow>, nowS: Long) {
        val recent = rows.filter { it.endTs >= nowS - 7L * 86_400L }
        if (recent.isEmpty()) return
        val days = repository.bodyDays(deviceId)
        val resolver = AdaptationReceiptResolver(repository)
        recent.forEach { row -> runCatching { resolver.resolve(row, days, rows, nowS) } }
    }

    /** Writes [text] as [fileName] into the app's Downloads folder and returns its path. */
    fun writeDownloadCsv(fileName: String, text: String): String {
        val dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: appContext.filesDir
        val file = File(dir, fileName)
        file.writeText(text)
        return file.absolutePath
    }

    /** Stages the newest stored night's epochs (5-min context each side) into [fileName]. */
    suspend fun writeSleepFeaturesCsv(fileName: String): String {
        val now = System.currentTimeMillis() / 1000
        val sessions = repository.sleepSessions(deviceId, 0, now, 5000) +
            repository.sleepSessions(repository.computedDeviceId(deviceId), 0, now, 5000)
        val s = sessions.maxByOrNull { it.endTs } ?: return "No sleep session found."
        val from = s.startTs - 300L
        val to = s.endTs + 300L
        val rows = SleepStager.debugEpochRows(
            s.startTs, s.endTs,
            repository.gravitySamples(deviceId, from, to, 500_000),
            repository.hrSamples(deviceId, from, to, 500_000),
            repository.rrIntervals(deviceId, from, to, 500_000),
            repository.respSamples(deviceId, from, to, 500_000),
        )
        if (rows.isEmpty()) return "No stageable epochs in the last night."
        val csv = buildString {
            append("epoch,unix,clock,hr,hrVar,rmssd,sdnn,respRate,rrv,moveFrac,ckSleep,stage\n")
            rows.forEach { append(it).append('\n') }
        }
        return "Wrote ${rows.size} epochs → ${writeDownloadCsv(fileName, csv)}"
    }

    internal fun latestDay(days: List<DailyMetric>): String = days.maxOfOrNull { it.day } ?: "none"

    internal fun latestSleepDay(sessions: List<SleepSession>): String =
        sessions.maxByOrNull { it.endTs }
            ?.let { Instant.ofEpochSecond(it.endTs).atZone(ZoneId.systemDefault()).toLocalDate().toString() }
            ?: "none"

    /** Names the signals a day row holds, e.g. "sleep+hrv+rhr+recovery". */
    internal fun dailySignalLabel(day: DailyMetric?): String {
        if (day == null) return "none"
        val signals = listOfNotNull(
            "sleep".takeIf { day.totalSleepMin != null },
            "hrv".takeIf { day.avgHrv != null },
            "rhr".takeIf { day.restingHr != null },
            "recovery".takeIf { day.recovery != null },
            "effort".takeIf { day.strain != null },
        )
        return signals.joinToString("+").ifEmpty { "empty" }
    }

    // App root (F): the "Pro has ended" notice on Today, kept in prefs alvovel_premium_lapse.
    private val premiumLapsePrefs = appContext.getSharedPreferences("alvovel_premium_lapse", Context.MODE_PRIVATE)
    private val _premiumLapsed = MutableStateFlow(false)
    val premiumLapsed: StateFlow<Boolean> = _premiumLapsed.asStateFlow()

    /** Remembers a premium state once seen; its loss later raises the notice. */
    fun notePremiumAccess(isPremium: Boolean) {
        if (isPremium) premiumLapsePrefs.edit().putBoolean("was_premium", true).apply()
        _premiumLapsed.value = !isPremium && premiumLapsePrefs.getBoolean("was_premium", false)
    }

    fun acknowledgePremiumLapse() {
        premiumLapsePrefs.edit().remove("was_premium").apply()
        _premiumLapsed.value = false
    }
}
