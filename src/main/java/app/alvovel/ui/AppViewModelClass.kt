/*
 * Holds the app's observable screen state and runs its body-data, workout, sync and alarm work on
 * viewModelScope. A body-source import takes BodySourceSyncCoordinator.mutex and opens a ticket
 * with beginBodySourceRefresh. While that ticket is open, publishBodySnapshot declines to publish.
 * The closing finishBodySourceRefresh then either republishes today's model from the stored days
 * or settles what is held. publishBodySnapshot chains capacity, body watch, daily truth, coaching,
 * plan, evidence and arbitration into one DailyModelPublication. A live workout goes from
 * startWorkout through a persisted snapshot and an optional GpsSession to endWorkout, which scores
 * stored heart rate with pauses left out. Property initialisers and the several init blocks run in
 * textual order, so each init block only sees the fields declared above it.
 */
package app.alvovel.ui

import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.alvovel.AlvovelApplication
import app.alvovel.alarm.SmartAlarmScheduler
import app.alvovel.alarm.SmartAlarmStore
import app.alvovel.analytics.AdvancedCoach
import app.alvovel.analytics.AlvovelPlan
import app.alvovel.analytics.BodyWatch
import app.alvovel.analytics.CapacityModel
import app.alvovel.analytics.CoachArbitrationV5
import app.alvovel.analytics.CoachMemoryStore
import app.alvovel.analytics.DailyBodyBundle
import app.alvovel.analytics.DailyBodyBundleBuilder
import app.alvovel.analytics.DailyEvidenceContractBuilder
import app.alvovel.analytics.DailyTruth
import app.alvovel.analytics.LocalWorkoutEffortOverlay
import app.alvovel.analytics.ManualWorkoutRescore
import app.alvovel.analytics.PublicBodyModelScorer
import app.alvovel.analytics.RouteMath
import app.alvovel.analytics.ShadowModelRollout
import app.alvovel.analytics.ShadowModelStore
import app.alvovel.analytics.SleepStager
import app.alvovel.analytics.Sport
import app.alvovel.analytics.UserProfile
import app.alvovel.analytics.WorkoutSport
import app.alvovel.ble.AlvovelActivityService
import app.alvovel.ble.BleHeartRateProbe
import app.alvovel.ble.BleHeartRateProbeState
import app.alvovel.ble.LiveBandClient
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.cloud.AlvovelCloudEntitlement
import app.alvovel.data.AdaptationReceiptResolver
import app.alvovel.data.BodySourceIds
import app.alvovel.data.BodySourcePolicyStore
import app.alvovel.data.DailyMetric
import app.alvovel.data.ImportSummary
import app.alvovel.data.SleepSession
import app.alvovel.data.SourceTruthResolver
import app.alvovel.data.StrengthDose
import app.alvovel.data.StrengthSetRecord
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow
import app.alvovel.ingest.GoogleHealthBrokerImporter
import app.alvovel.ingest.GoogleHealthNativeImporter
import app.alvovel.ingest.HealthConnectImporter
import app.alvovel.ingest.ProviderBrokerStatusStore
import app.alvovel.ingest.ProviderId
import app.alvovel.ingest.ProviderTokenStore
import app.alvovel.ingest.SamsungHealthConnector
import app.alvovel.location.GpsSession
import app.alvovel.notif.CoachLifecycleScheduler
import app.alvovel.sync.BodySourceSyncCoordinator
import app.alvovel.ui.dismissDetected as dismissDetectedPiece
import java.io.File
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** The app's screen state; its jobs live in the AppViewModel* piece files. */
class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The application context outlives any screen, so the stores and clients built below can keep
     * it for the model's whole life.
     */
    val appContext: Context = application.applicationContext
    val repository: WhoopRepository = WhoopRepository.from(appContext)
    /**
     * Only an alias: the getter returns the same instance as repository.
     */
    val repo: WhoopRepository get() = repository
    /**
     * The device key under which strap samples, sleep sessions and body days are read throughout
     * this class.
     */
    val deviceId: String = BodySourceIds.STRAP

    val coachMemoryStore = CoachMemoryStore(repository)
    val activeWorkoutSessionStore = ActiveWorkoutSessionStore(appContext)
    val profileStore = ProfileStore.from(appContext)
    /**
     * Starts from the profile's value but is mutable. Manual and live workout scoring reads it at
     * call time, so a change affects only later scoring.
     */
    var effectiveHrMax: Int = profileStore.hrMax

    /**
     * Writers outside the UI update these backing flows; screens read only the read-only views
     * paired with them.
     */
    internal val _workouts = MutableStateFlow<List<WorkoutRow>>(emptyList())
    val workouts: StateFlow<List<WorkoutRow>> = _workouts.asStateFlow()
    val _lastWorkout = MutableStateFlow<WorkoutRow?>(null)
    val lastWorkout: StateFlow<WorkoutRow?> = _lastWorkout.asStateFlow()
    val _pendingWorkoutAssessment = MutableStateFlow<WorkoutRow?>(null)
    val pendingWorkoutAssessment: StateFlow<WorkoutRow?> = _pendingWorkoutAssessment.asStateFlow()

    // Daily model / body-model publication
    internal val _dailyModelPublication = MutableStateFlow(DailyModelPublication.EMPTY)
    val dailyModelPublication: StateFlow<DailyModelPublication> = _dailyModelPublication.asStateFlow()
    /**
     * In the code shown, this is set only by publishDailyModelReadyAfterStoreSettles, after the
     * restore and any store transaction have finished.
     */
    internal val _dailyModelReady = MutableStateFlow(false)
    /**
     * Read when readiness is decided: while it is true, readiness is published as false.
     */
    internal val _recomputing = MutableStateFlow(false)
    /** True while a foreground body-source refresh (begin..finish) runs. */
    internal val _bodyModelRefreshInProgress = MutableStateFlow(false)
    /** True while no background transaction is writing the body store. */
    internal val bodyModelFreshness: Flow<Boolean> = BodySourceSyncCoordinator.backgroundTransactionInProgress.map { !it }
    internal val initialIncompletePublicationHeld = AtomicBoolean(true)
    /**
     * publishDailyModelReadyAfterStoreSettles suspends on this until it completes, so readiness is
     * never published before the first restore finishes.
     */
    internal val initialBodyModelRestore = CompletableDeferred<Unit>()
    internal val bodyModelRevision = AtomicLong(0L)
    /**
     * Holds the pending debounced refresh so that a newer request can cancel it.
     */
    internal var bodyModelRefreshDebounce: Job? = null
    internal val bodySourceRepairController = BodySourceRepairController()
    /**
     * Each beginBodySourceRefresh takes the next number, and only the newest number may close the
     * refresh. For example, begin gives 1 and a second begin gives 2; finish(1) then does nothing,
     * and the flag stays set until finish(2).
     */
    private val bodySourceRefreshTicket = AtomicLong(0L)
    /**
     * Records whether the newest begin cleared the publication. finish reads it to decide whether
     * a store republish is required. It is volatile because begin and finish may run on different
     * threads.
     */
    @Volatile private var bodySourceRefreshBlanked = false
    /**
     * Serialises whole publications, so one call cannot read the previous publication while
     * another is replacing it.
     */
    private val bodySnapshotMutex = Mutex()
    /** When a body source last synced in this process, 0 before the first. */
    internal val lastBodySourceSyncMs = MutableStateFlow(0L)

    /** Starts the body-source repairs once, after the first daily bundle is published. */
    internal inner class BodySourceRepairController {
        // compareAndSet lets exactly one caller flip this flag, even when bundles are published
        // from several coroutines at once.
        private val started = AtomicBoolean(false)

        fun onDailyBundlePublished() {
            // Every later publication returns here, so the two repairs are launched at most once
            // per view model.
            if (!started.compareAndSet(false, true)) return
            viewModelScope.launch { repairPublicBodyScoreVersionIfNeededBody() }
            viewModelScope.launch { repairGoogleHealthParserCacheIfNeeded() }
        }
    }

    /**
     * Builds today's body bundle from [days] and publishes it: settled with the live parts when
     * Capacity resolves, else limited. Returns false when nothing for today could be published.
     */
    internal suspend fun publishBodySnapshot(days: List<DailyMetric>, includeLiveWorkouts: Boolean = false): Boolean =
        bodySnapshotMutex.withLock {
            // A running foreground refresh publishes when it finishes.
            if (_bodyModelRefreshInProgress.value) return@withLock false
            // journalDayKey(0) is the day key today's publication must carry; it is compared with
            // the calendar date passed on the next line.
            val dayKey = journalDayKey(0)
            // Kept so that a limited or settled publication can carry over the earlier revision.
            val previous = _dailyModelPublication.value
            val row = resolveTodayRow(days, dayKey, LocalDate.now().toString())
            if (row == null) {
                // With no row for today, the old publication is only re-keyed to today. false
                // tells callers that no new model was published.
                _dailyModelPublication.value = previous.forExpectedDay(dayKey)
                return@withLock false
            }
            // With live workouts included, today's Effort can only rise to the floor set by
            // locally recorded workouts.
            val metric = if (includeLiveWorkouts) withLiveWorkoutEffort(row) else row
            // Any stored row for the same day is swapped for the adjusted one, appended last. For
            // example, [d1, d2, today] becomes [d1, d2, today'], so the live Effort is counted
            // once.
            val history = days.filter { it.day != metric.day } + metric
            // cachedDailyBundle builds only from days strictly before this one plus the day
            // itself; ISO date strings sort in calendar order. A missing bundle leaves the
            // publication untouched.
            val core = cachedDailyBundle(metric, history) ?: return@withLock false
            // Epoch seconds, shared by every stage below, so all of them judge the same instant.
            val now = System.currentTimeMillis() / 1000L
            val zone = ZoneId.systemDefault()
            val date = LocalDate.parse(metric.day)
            val quick = loadQuickDailyContext(repository, metric.day)
            val sourceTruth = SourceTruthResolver.load(repository, metric.day)
            // The sleep window is derived from the day, the current time and the zone; only
            // sessions ending inside it are read.
            val range = CapacitySleepEvidenceResolver.queryRange(date, now, zone)
            // The sleep metric from source truth, when present, is passed beside the stored
            // sessions. The wake time and nap minutes taken from the result feed both capacity and
            // the live bundle.
            val sleep = CapacitySleepEvidenceResolver.resolve(
                date,
                repository.bodySleepSessionsEnding(range.first, range.last),
                sourceTruth.metrics.firstOrNull { it.key == "sleep" },
                now,
                zone,
            )
            // CapacityModel may return null. Any value it returns is settled per day through
            // CapacitySnapshotStore before it is used.
            val capacity = CapacityModel.compute(
                day = metric,
                recentDays = history,
                readiness = core.readiness,
                restScore = core.sleepScore,
                currentEpochSec = now,
                wakeEpochSec = sleep.wakeEpochSec,
                napSleepMinutes = sleep.napSleepMinutes,
                ageYears = profileStore.age.toDouble(),
                subjectiveLoadPct = quick.mentalFatigueSignal(),
            )?.let { CapacitySnapshotStore.from(appContext).settle(metric.day, it) }
            // Without capacity, only the core bundle is published, as a limited model. It still
            // counts as published, so true is returned.
            if (capacity == null) {
                _dailyModelPublication.value = DailyModelPublication.limited(metric, core, previous.revision, now)
                return@withLock true
            }
            // Each stage below takes the outputs of the stages before it, so this order cannot be
            // rearranged.
            val bodyWatch = BodyWatch.evaluate(metric, history, core.readiness, capacity)
            val truth = DailyTruth.evaluate(
                metric, history, core.readiness, capacity, bodyWatch, core.prescription, quick.toDailyTruthContext(),
            )
            val coaching = AdvancedCoach.prescribe(truth, capacity, metric, profileStore.hrMax, profileStore.hrMaxAnchored)
            val plan = AlvovelPlan.build(
                metric, truth, coaching, capacity, bodyWatch, core.sleepScore, history, quick.toCoachContext(),
            )
            val evidence = DailyEvidenceContractBuilder.build(core, capacity, plan, sourceTruth, now)
            // Arbitration also uses the source epoch start of the current source policy, so a
            // change of primary source changes the grounding.
            val grounded = CoachArbitrationV5.assemble(
                plan, evidence, capacity, history,
                evidence.primarySourceId, evidence.sourceEpochDay, repository.sourcePolicy.value.epochStartDay,
            )
            val shadow = ShadowModelRollout.compare(plan, evidence, grounded, now)
            // A failure to record the shadow comparison is swallowed so that it cannot block the
            // publication.
            runCatching { ShadowModelStore.record(appContext, shadow) }
            val live = LiveDailyBodyBundle(
                core = core,
                capacity = capacity,
                bodyWatch = bodyWatch,
                plan = plan,
                evidence = evidence,
                groundedCoach = grounded,
                shadowComparison = shadow,
                quickContext = quick,
                wakeEpochSec = sleep.wakeEpochSec,
                napSleepMinutes = sleep.napSleepMinutes,
                generatedAtEpochSec = now,
            )
            // The previous revision is passed on; only the settled path reaches this point with
            // capacity present.
            _dailyModelPublication.value = DailyModelPublication.settled(live, previous.revision)
            true
        }

    /** Raises the day's Effort to the floor of the locally recorded workouts of that day. */
    private suspend fun withLiveWorkoutEffort(day: DailyMetric): DailyMetric {
        val zone = ZoneId.systemDefault()
        val date = LocalDate.parse(day.day)
        // The local day runs from its first second to the last second before the next midnight,
        // inclusive, so DST days get their true length.
        val fromTs = date.atStartOfDay(zone).toEpochSecond()
        val toTs = date.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1L
        // Reads from both the live-workout device and the strap. A failed read counts as no
        // workouts, which leaves the day unchanged.
        val rows = runCatching {
            repository.workouts("alvovel-live-workouts", fromTs, toTs) + repository.workouts(deviceId, fromTs, toTs)
        }.getOrDefault(emptyList())
        val floor = LocalWorkoutEffortOverlay.resolve(rows).exertionFloor ?: return day
        // Effort only rises, never falls. With strain 8.0 and a floor of 10.5 the result is 10.5;
        // with 12.0 it stays 12.0; with no strain it becomes the floor.
        return if (day.strain == null || floor > day.strain) day.copy(strain = floor) else day
    }

    /** The same-day body bundle of [day], built from [days] up to it. */
    internal fun cachedDailyBundle(day: DailyMetric, days: List<DailyMetric>): DailyBodyBundle? =
        DailyBodyBundleBuilder.build(
            days.filter { it.day < day.day } + day,
            emptyMap(),
            profileStore.age.toDouble(),
        )[day.day]

    /** Re-pulls the stored body days and republishes today's bundle. */
    internal suspend fun refreshLiveDailyBundle() {
        // The Boolean result is ignored; callers only want the republish attempted.
        publishBodySnapshot(repository.bodyDays(deviceId), includeLiveWorkouts = true)
    }

    internal fun hasSettledPublishedBundle(): Boolean = _dailyModelPublication.value.let {
        // A bundle counts only when it is settled, carries live parts and is keyed to today;
        // yesterday's settled model does not count.
        it.phase == DailyModelPublication.Phase.SETTLED && it.live != null && it.dayKey == journalDayKey(0)
    }

    /** Waits for the initial restore and any running store transaction, then publishes readiness. */
    internal suspend fun publishDailyModelReadyAfterStoreSettles() {
        initialBodyModelRestore.await()
        // The foreground flag is waited on before the background transaction; each wait returns at
        // once when its flag is already false.
        _bodyModelRefreshInProgress.first { !it }
        BodySourceSyncCoordinator.backgroundTransactionInProgress.first { !it }
        // Ready only when no recompute runs and the held publication can be rendered; otherwise
        // readiness is set to false.
        _dailyModelReady.value = !_recomputing.value && _dailyModelPublication.value.isRenderable
    }

    /** Opens a foreground body-source refresh; the ticket closes it in [finishBodySourceRefresh]. */
    internal fun beginBodySourceRefresh(): Long {
        val ticket = bodySourceRefreshTicket.incrementAndGet()
        // The flag is raised before the publication changes, so any publishBodySnapshot call made
        // meanwhile returns false.
        _bodyModelRefreshInProgress.value = true
        val expectedDay = journalDayKey(0)
        val current = _dailyModelPublication.value
        // The decision to blank takes into account whether a settled bundle for today is already
        // held.
        val blank = shouldBlankDailyModelForRefresh(current, expectedDay, hasSettledPublishedBundle())
        // Remembered for finishBodySourceRefresh; a later begin overwrites it.
        bodySourceRefreshBlanked = blank
        _dailyModelPublication.value = beginDailyModelRefresh(current, expectedDay, blank, System.currentTimeMillis() / 1000L)
        return ticket
    }

    /**
     * Closes the refresh of [ticket] (a newer one keeps running); republishes from the store when
     * the source data changed or nothing renderable is held, else settles what is held.
     */
    internal suspend fun finishBodySourceRefresh(ticket: Long, publish: Boolean = true, sourceDataChanged: Boolean = false) {
        // A stale ticket returns at once and leaves the flag to the newer refresh.
        if (ticket != bodySourceRefreshTicket.get()) return
        // Cleared before republishing, because publishBodySnapshot refuses to publish while this
        // flag is true.
        _bodyModelRefreshInProgress.value = false
        // With publish false, the publication stays as begin left it.
        if (!publish) return
        // A store republish is tried only when shouldReplacePublicationAfterRefresh asks for one.
        // A thrown error counts as not published.
        if (shouldReplacePublicationAfterRefresh(_dailyModelPublication.value, bodySourceRefreshBlanked, sourceDataChanged) &&
            runCatching { publishBodySnapshot(repository.bodyDays(deviceId), includeLiveWorkouts = true) }.getOrDefault(false)
        ) return
        // Reached when no republish was needed or none succeeded: the held publication is closed
        // without being replaced.
        _dailyModelPublication.value = _dailyModelPublication.value.finishRefreshWithoutReplacement()
    }

    /** Rescores a public source's stored days; with [force] today's bundle is republished at once. */
    internal suspend fun refreshPublicSourceModel(sourceId: String, maxDays: Int, force: Boolean): PublicBodyModelScorer.Result? {
        // Rescoring runs on the IO dispatcher. The result comes back even when the bundle
        // republish that follows publishes nothing.
        val result = withContext(Dispatchers.IO) { recomputePublicSourceResult(sourceId, maxDays) }
        if (force) refreshLiveDailyBundle()
        return result
    }

    /** A public source needs the score repair when it holds stored days. */
    internal suspend fun repairPublicSourceOnIo(sourceId: String): Boolean = repository.days(sourceId).isNotEmpty()

    internal fun noteBodySourceSynced() {
        // Wall-clock milliseconds. intradayMaintenanceDue compares against this: a sync 10 minutes
        // ago gives 600000 < 900000, so nothing is due; the initial 0 makes the first check due.
        lastBodySourceSyncMs.value = System.currentTimeMillis()
    }

    /** Due when no body source synced in the last fifteen minutes. */
    internal fun intradayMaintenanceDue(): Boolean =
        System.currentTimeMillis() - lastBodySourceSyncMs.value >= 15 * 60_000L

    /**
     * A new connector is made on each call; the summary passes straight back to the caller.
     */
    internal suspend fun importSamsungHealthNow(): ImportSummary = SamsungHealthConnector().sync(appContext, repository)

    /** Through the connector once linked; a device that holds its own Google token reads the API directly. */
    internal suspend fun importGoogleHealthApiNow(): ImportSummary =
        if (!ProviderBrokerStatusStore.isConnected(appContext, ProviderId.GOOGLE_HEALTH_FITBIT) &&
            runCatching { ProviderTokenStore.hasToken(appContext, ProviderId.GOOGLE_HEALTH_FITBIT) }.getOrDefault(false)
        ) GoogleHealthNativeImporter.importRecent(appContext, repository)
        else GoogleHealthBrokerImporter.importRecent(appContext, repository)

    /** The calibration epoch start of the source policy while Google Health is its primary source. */
    internal fun googleHealthEpochStartDay(): String? =
        repository.sourcePolicy.value.takeIf { it.primarySourceId == BodySourceIds.GOOGLE_HEALTH_FITBIT }?.epochStartDay

    /** Re-detects workouts of the last week from the preferred public heart-rate source. */
    internal suspend fun refreshPublicWorkoutCandidates() {
        // The window covers the last 7 × 86400 = 604800 seconds, up to now.
        val now = System.currentTimeMillis() / 1000L
        // A failed detection is swallowed; the workout list below is reloaded all the same.
        runCatching { collectPublicWorkoutCandidates(this, now - 7L * 86_400L, now, now, ZoneId.systemDefault()) }
        loadWorkouts()
    }

    init {
        // Runs synchronously in the constructor, before the coroutines below are launched.
        loadWorkouts()
        viewModelScope.launch { logBodySourceAuditAfterSettle() }
        viewModelScope.launch(Dispatchers.IO) { repairLocalWorkoutEffortOverlay() }
        viewModelScope.launch { startBodyModelFeedBody(this) }
        viewModelScope.launch { runRefreshLoop(this@AppViewModel) }
    }

    fun dismissDetected(row: WorkoutRow) {
        // The import alias makes this call reach the top-level function; unqualified, the name
        // would resolve to this member and recurse.
        viewModelScope.launch { dismissDetectedPiece(row) }
    }

    /**
     * Read fresh from profileStore on each call, so profile edits reach the next scoring.
     */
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
        // Reads up to 500000 samples of the row's window; pause windows are in milliseconds and
        // sample times in seconds.
        val samples = repository.workoutHrWindow(row, row.endTs, 500_000).samples
            .filter { s -> pauseWindows.none { s.ts * 1000L in it.startMs until it.endMs } }
        // A sample is dropped when ts × 1000 falls in [startMs, endMs). With a pause of 1000..5000
        // ms, ts 4 is dropped and ts 5 is kept. The end is passed as endTs + 1 so the last second
        // is scored.
        val scored = ManualWorkoutRescore.scored(samples, currentProfile(), effectiveHrMax.toDouble(), row.startTs, row.endTs + 1)
            ?: return row
        // Energy and the HR fields keep their old values when scoring has none, but strain is
        // always replaced by the scored value.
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
        // The day is the local date of the workout's start, so a workout that crosses midnight
        // counts toward the day it began.
        val date = Instant.ofEpochSecond(row.startTs).atZone(zone).toLocalDate()
        val fromTs = date.atStartOfDay(zone).toEpochSecond()
        val toTs = date.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1L
        val dayWorkouts = repository.bodyWorkouts(fromTs, toTs, deviceId)
        // A passed dayExertion wins. Otherwise the non-null strains of the day's stored workouts
        // are combined; workouts without strain are left out.
        val strain = dayExertion ?: PublicBodyModelScorer.combineWorkoutEfforts(dayWorkouts.mapNotNull { it.strain })
        val computedId = repository.computedDeviceId(deviceId)
        val day = date.toString()
        // The computed-device row is updated in place. When none exists, a blank row for that day
        // is created, so the write never fails for lack of one.
        val current = repository.dailyMetrics(computedId, day, day).firstOrNull()
            ?: DailyMetric(deviceId = computedId, day = day)
        // exerciseCount counts every workout of the day, including those without strain.
        repository.upsertDailyMetrics(listOf(current.copy(strain = strain, exerciseCount = dayWorkouts.size)))
    }

    /** Evaluates and stores the adaptation receipts of the workouts of the last week. */
    internal suspend fun refreshRecentAdaptationReceipts(rows: List<WorkoutRow>, nowS: Long) {
        // Recency is judged by the workout's end, within the last 604800 seconds.
        val recent = rows.filter { it.endTs >= nowS - 7L * 86_400L }
        if (recent.isEmpty()) return
        // Body days are read once, and only when some workout is recent.
        val days = repository.bodyDays(deviceId)
        val resolver = AdaptationReceiptResolver(repository)
        // The full row list is passed for context. Each row is resolved on its own, so one failure
        // does not stop the rest.
        recent.forEach { row -> runCatching { resolver.resolve(row, days, rows, nowS) } }
    }

    /** Writes [text] as [fileName] into the app's Downloads folder and returns its path. */
    fun writeDownloadCsv(fileName: String, text: String): String {
        // getExternalFilesDir gives the app's own Downloads folder, not the shared one. When
        // external storage is unavailable it returns null, and internal files take its place.
        val dir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: appContext.filesDir
        val file = File(dir, fileName)
        // writeText overwrites any file of that name.
        file.writeText(text)
        return file.absolutePath
    }

    /** Stages the newest stored night's epochs (5-min context each side) into [fileName]. */
    suspend fun writeSleepFeaturesCsv(fileName: String): String {
        val now = System.currentTimeMillis() / 1000
        // Takes up to 5000 sessions each from the strap and from its computed device, so a session
        // from either can be the newest.
        val sessions = repository.sleepSessions(deviceId, 0, now, 5000) +
            repository.sleepSessions(repository.computedDeviceId(deviceId), 0, now, 5000)
        // The returned text is a user message, not a path, whenever there is nothing to export.
        val s = sessions.maxByOrNull { it.endTs } ?: return "No sleep session found."
        // 300 seconds of padding on each side gives the first and last epochs their five-minute
        // context.
        val from = s.startTs - 300L
        val to = s.endTs + 300L
        // The signal samples are read from the strap device only, whichever device the session
        // came from.
        val rows = SleepStager.debugEpochRows(
            s.startTs, s.endTs,
            repository.gravitySamples(deviceId, from, to, 500_000),
            repository.hrSamples(deviceId, from, to, 500_000),
            repository.rrIntervals(deviceId, from, to, 500_000),
            repository.respSamples(deviceId, from, to, 500_000),
        )
        if (rows.isEmpty()) return "No stageable epochs in the last night."
        val csv = buildString {
            // The header is fixed here, so its columns have to match the text each appended row
            // produces.
            append("epoch,unix,clock,hr,hrVar,rmssd,sdnn,respRate,rrv,moveFrac,ckSleep,stage\n")
            rows.forEach { append(it).append('\n') }
        }
        // On success the message carries the epoch count and the path from writeDownloadCsv.
        return "Wrote ${rows.size} epochs → ${writeDownloadCsv(fileName, csv)}"
    }

    /**
     * ISO day strings compare in date order, so the maximum is the latest day; an empty list gives
     * "none".
     */
    internal fun latestDay(days: List<DailyMetric>): String = days.maxOfOrNull { it.day } ?: "none"

    /**
     * The latest session is chosen by end time, and its day is the local date of that end.
     */
    internal fun latestSleepDay(sessions: List<SleepSession>): String =
        sessions.maxByOrNull { it.endTs }
            ?.let { Instant.ofEpochSecond(it.endTs).atZone(ZoneId.systemDefault()).toLocalDate().toString() }
            ?: "none"

    /** Names the signals a day row holds, e.g. "sleep+hrv+rhr+recovery". */
    internal fun dailySignalLabel(day: DailyMetric?): String {
        if (day == null) return "none"
        // The names keep a fixed order. A row with only HRV and resting HR gives "hrv+rhr"; a row
        // with no signals gives "empty".
        val signals = listOfNotNull(
            "sleep".takeIf { day.totalSleepMin != null },
            "hrv".takeIf { day.avgHrv != null },
            "rhr".takeIf { day.restingHr != null },
            "recovery".takeIf { day.recovery != null },
            "effort".takeIf { day.strain != null },
        )
        return signals.joinToString("+").ifEmpty { "empty" }
    }

    // Live workout, workout jobs and sleep-session edits

    /** The open live workout; times are epoch milliseconds, as in [ActiveWorkoutSnapshot]. */
    data class ActiveWorkout(
        val startMs: Long,
        val sport: Sport,
        val gpsEnabled: Boolean,
        val startingDayExertion: Double?,
        val track: List<RouteMath.LatLng> = emptyList(),
        val distanceM: Double = 0.0,
        val paceSecPerKm: Double? = null,
        val liveSourceName: String? = null,
        val pausedAtMs: Long? = null,
        val pauseWindows: List<WorkoutPauseWindow> = emptyList(),
    )

    val _activeWorkout = MutableStateFlow<ActiveWorkout?>(null)
    val activeWorkout: StateFlow<ActiveWorkout?> = _activeWorkout.asStateFlow()
    /**
     * The GPS observer runs only while a GPS workout is open; endWorkout cancels it.
     */
    private var gpsJob: Job? = null
    /**
     * Both live workouts and the strap alarm settings below use this client.
     */
    val ble = LiveBandClient(appContext, repository)

    init {
        // Restores the workout synchronously, so activeWorkout is already set before any screen
        // collects it.
        restoreActiveWorkout()
        viewModelScope.launch { keepBleStreamForHrv(this) }
        viewModelScope.launch(Dispatchers.IO) {
            // Timeline restore and the cloud coach sync run one after the other on IO.
            restoreWorkoutAndTimeline()
            syncCoachCloud()
        }
    }

    /** Keeps the open workout recoverable across process death. */
    internal fun persistActiveWorkout(w: ActiveWorkout) {
        // The sport is saved by name. restoreActiveWorkout matches it back while ignoring case.
        activeWorkoutSessionStore.save(
            ActiveWorkoutSnapshot(
                w.startMs, w.sport.name, w.gpsEnabled, w.startingDayExertion, w.track, w.distanceM,
                w.paceSecPerKm, w.liveSourceName, w.pausedAtMs, w.pauseWindows,
            )
        )
    }

    /** Reopens a workout left open by a killed process; a stale snapshot is dropped. */
    private fun restoreActiveWorkout() {
        val s = activeWorkoutSessionStore.read() ?: return
        // isRecoverable judges the snapshot against the current time. A stale snapshot is cleared
        // so it is not tried again.
        if (!s.isRecoverable(System.currentTimeMillis())) {
            activeWorkoutSessionStore.clear()
            return
        }
        // An unknown sport name falls back to the default sport rather than dropping the workout.
        val sport = WorkoutSport.all.firstOrNull { it.name.equals(s.sportName, ignoreCase = true) } ?: WorkoutSport.default
        _activeWorkout.value = ActiveWorkout(
            s.startMs, sport, s.gpsEnabled, s.startingDayExertion, s.track, s.distanceM,
            s.paceSecPerKm, s.liveSourceName, s.pausedAtMs, s.pauseWindows,
        )
        if (s.gpsEnabled) {
            // The saved track, distance and pauses are handed back, so the route continues from
            // where the process died.
            GpsSession.restore(
                s.startMs, s.sportName, s.track, s.distanceM, s.paceSecPerKm, s.pausedAtMs,
                s.pauseWindows.map { GpsSession.PauseWindow(it.startMs, it.endMs) },
            )
            gpsJob = viewModelScope.launch { observeGpsSession() }
        }
    }

    /** Finishes the live workout: stores its row and, with [writeToHealthConnect], shares it. */
    fun endWorkout(writeToHealthConnect: Boolean) {
        // With no open workout, ending does nothing.
        val open = _activeWorkout.value ?: return
        val nowMs = System.currentTimeMillis()
        // The observer is cancelled before stopping, so the final route values come from
        // GpsSession.stop.
        gpsJob?.cancel()
        gpsJob = null
        val w = if (open.gpsEnabled) {
            val gps = GpsSession.stop()
            open.copy(
                track = gps.track, distanceM = gps.distanceM, paceSecPerKm = gps.paceSecPerKm, pausedAtMs = gps.pausedAtMs,
                pauseWindows = gps.pauseWindows.map { WorkoutPauseWindow(it.startMs, it.endMs) },
            )
        } else open
        // The workout is cleared and the service stopped before scoring, so the screen shows the
        // end at once.
        _activeWorkout.value = null
        AlvovelActivityService.stop(appContext)
        // A workout ended while paused counts its open pause as paused time.
        val pauses = w.pauseWindows + listOfNotNull(w.pausedAtMs?.let { WorkoutPauseWindow(it, nowMs) })
        // Active seconds leave out the closed pauses and any open pause.
        val activeS = activeWorkoutElapsedMs(w.startMs, w.pauseWindows, w.pausedAtMs, nowMs) / 1000L
        val startTs = w.startMs / 1000L
        // Distance is null when none was recorded, and the route polyline needs at least two
        // points.
        val baseRow = WorkoutRow(
            deviceId = BodySourceIds.LOCAL_WORKOUTS, startTs = startTs, endTs = nowMs / 1000L,
            sport = w.sport.name, source = "manual", durationS = activeS.toDouble(),
            distanceM = w.distanceM.takeIf { it > 0.0 },
            routePolyline = w.track.takeIf { it.size >= 2 }?.let(RouteMath::encode),
        )
        viewModelScope.launch {
            val samples = withContext(Dispatchers.IO) { workoutSamples(baseRow) }
            val scoringSamples = activeWorkoutScoringSamples(samples, pauses)
            // The scored window is the active length measured from the start. With a start at 1000
            // s and 45 active minutes, it spans 1000 to 3701 even if an hour passed on the wall
            // clock.
            val measured = ManualWorkoutRescore.scored(
                scoringSamples, currentProfile(), effectiveHrMax.toDouble(), startTs, startTs + activeS + 1,
            )
            // Without a score, the row is stored with no HR, energy or strain.
            val row = measured?.let {
                baseRow.copy(energyKcal = it.kcal, avgHr = it.avgHr, maxHr = it.maxHr, strain = it.strain)
            } ?: baseRow
            endWorkoutBlock(this@AppViewModel, w, writeToHealthConnect, measured, samples, scoringSamples, row, pauses)
        }
    }

    /** Stores a manual workout; [replacing] is the row it edits, if any. */
    fun saveManualWorkout(row: WorkoutRow, replacing: WorkoutRow?) {
        // Runs on viewModelScope, which is cancelled when the view model is cleared, so the save
        // may not finish after that.
        viewModelScope.launch { saveManualWorkoutBody(row, replacing) }
    }

    /** Stores a finished strength session with its dose and sets; [onSaved] runs once it is stored. */
    fun saveStrengthWorkout(
        row: WorkoutRow,
        dose: StrengthDose?,
        sets: List<StrengthSetRecord>,
        onSaved: (WorkoutRow) -> Unit = SaveStrengthWorkoutDefault,
    ) {
        viewModelScope.launch { saveStrengthWorkoutBody(row, dose, sets, onSaved) }
    }

    /** The BLE stream stays open for continuous HRV only in the strap research mode. */
    internal fun continuousHrvEffective(): Boolean = AlvovelPrefs.privateStrapResearch(appContext)

    /** Deletes one stored sleep session, then refreshes today's model; null deletes nothing. */
    suspend fun deleteSleepSession(session: SleepSession?) {
        val s = session ?: return
        // The range is a single second, so any matching session of the device that ends at that
        // second is deleted as well.
        repository.deleteComputedSleepSessionsEndingInRange(s.deviceId, s.endTs, s.endTs)
        // Today's model is refreshed after the removal.
        notifyContextChanged()
    }

    /** Moves a sleep session to [start]..[end] (epoch seconds); an empty or reversed range is ignored. */
    suspend fun updateSleepSessionTimes(session: SleepSession, start: Long, end: Long) {
        if (end <= start) return
        // The old session is deleted before the moved one is stored. In the reverse order, a move
        // that kept the same end would delete the new session too.
        repository.deleteComputedSleepSessionsEndingInRange(session.deviceId, session.endTs, session.endTs)
        repository.upsertSleepSessions(listOf(session.copy(startTs = start, endTs = end)))
        notifyContextChanged()
    }

    // Research-mode rescoring and analysis loop
    internal val _injuryRiskUiState = MutableStateFlow(InjuryRiskUiState())
    /** Whether the analysed nightly vitals are written back to Health Connect. */
    internal val _hcWriteback = MutableStateFlow(false)

    init {
        // The rescore and analysis loop runs for the life of the view model.
        viewModelScope.launch { rescoreAndAnalysisLoop(this) }
    }

    // The "Pro has ended" notice on Today, kept in prefs alvovel_premium_lapse.
    private val premiumLapsePrefs = appContext.getSharedPreferences("alvovel_premium_lapse", Context.MODE_PRIVATE)
    private val _premiumLapsed = MutableStateFlow(false)
    val premiumLapsed: StateFlow<Boolean> = _premiumLapsed.asStateFlow()

    /** Remembers a premium state once seen; its loss later raises the notice. */
    fun notePremiumAccess(isPremium: Boolean) {
        if (isPremium) premiumLapsePrefs.edit().putBoolean("was_premium", true).apply()
        // Lapsed means premium was seen once and is now absent. A user who was never premium never
        // sees the notice.
        _premiumLapsed.value = !isPremium && premiumLapsePrefs.getBoolean("was_premium", false)
    }

    fun acknowledgePremiumLapse() {
        // Removing the flag keeps the notice away until premium is seen and lost again.
        premiumLapsePrefs.edit().remove("was_premium").apply()
        _premiumLapsed.value = false
    }
    // Cloud entitlement and restored summaries from the account dialog.
    private val _cloudPremiumEntitlement = MutableStateFlow<AlvovelCloudEntitlement?>(null)
    val cloudPremiumEntitlement: StateFlow<AlvovelCloudEntitlement?> = _cloudPremiumEntitlement.asStateFlow()

    fun applyCloudPremiumEntitlement(entitlement: AlvovelCloudEntitlement) {
        // Replaces the held entitlement whole; screens observe the new value.
        _cloudPremiumEntitlement.value = entitlement
    }

    /** Re-reads the entitlement from the account's cloud snapshot. */
    fun refreshCloudPremiumEntitlement() {
        viewModelScope.launch(Dispatchers.IO) {
            // Only a successful restore changes the entitlement; a failure leaves the old value.
            AlvovelCloudAccount.restore(appContext).onSuccess { applyCloudPremiumEntitlement(it.entitlement) }
        }
    }

    /** A restored or first choice is saved as initial, with no switch history; otherwise it is a switch. */
    fun setPrimaryBodySource(sourceId: String?, initial: Boolean = false) {
        // The policy is saved and published synchronously, before the follow-up work starts.
        repository.sourcePolicy.value = if (initial) BodySourcePolicyStore.saveInitial(appContext, sourceId)
        else BodySourcePolicyStore.changePrimary(appContext, sourceId)
        // The call without arguments is a different overload: this method's sourceId has no
        // default, so it cannot be called that way.
        viewModelScope.launch { setPrimaryBodySource() }
    }

    // Restored summaries are stored as the account's history rows, as the cloud restore stores its snapshots.
    fun applyCloudDailySummary(summary: AlvovelCloudAccount.DailySummary) = backfillCloudTrends(listOf(summary))

    fun backfillCloudTrends(summaries: List<AlvovelCloudAccount.DailySummary>) {
        // Summaries whose snapshot gives no metric are dropped.
        val metrics = summaries.mapNotNull { app.alvovel.cloud.dailyMetricFromCloudSnapshot(it.snapshot) }
        // When nothing is left, neither the device row nor any metrics are written.
        if (metrics.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            // The device row is written before its metrics, on IO.
            repository.upsertDevice(id = "alvovel-cloud", name = "Alvovel account history")
            repository.upsertDailyMetrics(metrics)
            notifyContextChanged()
        }
    }

    // Body-source sync (Health Connect lookback, best-source sync, foreground loop)
    internal val _hcLastSync = MutableStateFlow(AlvovelPrefs.hcLastSync(appContext))
    /** The Health Connect read permissions that have had one full-history import. */
    private val hcBackfillPrefs = appContext.getSharedPreferences("alvovel_hc_signal_backfill", Context.MODE_PRIVATE)

    init {
        // The foreground sync loop is started last among the body-source parts declared so far.
        viewModelScope.launch { startBodySourceForegroundLoopBody(this) }
    }

    /**
     * Null (all history) while no Health Connect day is stored or a granted signal never had a
     * full import; else the days since the last sync, at least three.
     */
    internal fun healthConnectLookbackDays(hasExistingData: Boolean, granted: Set<String>): Long? {
        val backfilled = hcBackfillPrefs.getStringSet("granted", emptySet()).orEmpty()
        // Only permissions that HealthConnectImporter reads are compared, so other granted
        // permissions never force a full import.
        if (!hasExistingData || !backfilled.containsAll(granted.filter { it in HealthConnectImporter.PERMISSIONS })) return null
        // Whole days since the last sync, plus one, at least three. Thirty-six hours ago gives 1 +
        // 1 = 2, raised to 3; ten days ago gives 11.
        return ((System.currentTimeMillis() - _hcLastSync.value) / 86_400_000L + 1L).coerceAtLeast(3L)
    }

    /** After a successful full-history import the read permissions granted now count as backfilled. */
    internal suspend fun noteHealthConnectSignalBackfill(lookbackDays: Long?, result: ImportSummary) {
        // Recorded only after a full-history import that did not fail.
        if (lookbackDays != null || result.isFailure) return
        // When the granted permissions cannot be read, nothing is recorded, so the next lookback
        // asks for all history again.
        val granted = runCatching { HealthConnectImporter.client(appContext).permissionController.getGrantedPermissions() }
            .getOrNull() ?: return
        // The stored set replaces the previous one and keeps only the importer's own permissions.
        hcBackfillPrefs.edit().putStringSet("granted", granted.filter { it in HealthConnectImporter.PERMISSIONS }.toSet()).apply()
    }

    /** The imported days are rescored, at most ninety. */
    internal fun healthConnectModelRefreshDays(lookbackDays: Long?): Int = (lookbackDays ?: 90L).coerceIn(1L, 90L).toInt()

    /**
     * healthConnectModelRefreshDays maps null to 90, 3 to 3, 200 to 90 and 0 to 1 before it
     * reaches maxDays.
     */
    internal suspend fun refreshPublicHealthConnectModel(maxDays: Int, force: Boolean): PublicBodyModelScorer.Result? =
        refreshPublicSourceModel(BodySourceIds.HEALTH_CONNECT, maxDays, force)

    /**
     * Syncs the chosen primary source: Samsung Health when it is the primary source, Google Health
     * when its connector is linked (unless Health Connect is the primary source), else Health
     * Connect; returns the import summary.
     */
    internal suspend fun syncBestAvailableSourceBody(): ImportSummary {
        // baseSource reduces the policy's source id to its base source before the comparisons.
        val primary = repository.sourcePolicy.value.primarySourceId?.let(BodySourceIds::baseSource)
        if (primary == BodySourceIds.SAMSUNG_HEALTH) return syncSamsungHealthSourceBody()
        if (primary != BodySourceIds.HEALTH_CONNECT &&
            ProviderBrokerStatusStore.isConnected(appContext, ProviderId.GOOGLE_HEALTH_FITBIT)
        ) {
            var summary: ImportSummary? = null
            // The summary is captured through the callback.
            syncGoogleHealthSourceNow { summary = it }
            // This relies on syncGoogleHealthSourceNow calling its callback before returning;
            // otherwise summary is still null here.
            return summary!!
        }
        // The sync's second result is discarded; the sync runs on IO.
        val (summary, _) = withContext(Dispatchers.IO) { SyncHealthConnectSummary(this@AppViewModel)() }
        // Only a successful import resets the fifteen-minute staleness clock.
        if (!summary.isFailure) noteBodySourceSynced()
        return summary
    }

    /** Syncs the best available source and hands its result message to [onResult] on the main thread. */
    fun syncBestAvailableSourceNow(onResult: (String) -> Unit) {
        // The reply is the summary's raw message.
        viewModelScope.launch { onResult(syncBestAvailableSourceBody().message) }
    }

    /** Syncs only when no body source synced in the last fifteen minutes; null when nothing ran. */
    internal suspend fun syncBestAvailableSourceIfStale(): ImportSummary? =
        if (intradayMaintenanceDue()) syncBestAvailableSourceBody() else null
    // Live heart rate and starting a live workout
    val liveHr: BleHeartRateProbe get() = getApplication<AlvovelApplication>().liveHr
    /**
     * liveHr reads the probe from the application object on each access, so every view model
     * shares one connection.
     */
    val standardLiveHr: StateFlow<BleHeartRateProbeState> get() = liveHr.state
    private val _liveHrSamples = MutableStateFlow<List<LiveHrSample>>(emptyList())
    /** The latest live heart-rate readings, oldest first. */
    val liveHrSamples: StateFlow<List<LiveHrSample>> = _liveHrSamples.asStateFlow()

    init {
        viewModelScope.launch { watchHeartRateProbe(this@AppViewModel) }
    }

    fun connectLiveHeartRate() = liveHr.connectLiveHeartRate()

    /** A screen leaving lets go of live HR, unless a live workout still records it. */
    fun releaseRealtimeHr() {
        // Releasing is skipped while a workout is open, so leaving a screen does not cut off a
        // workout's live HR.
        if (_activeWorkout.value == null) liveHr.release()
    }

    fun ingestHr(bpm: Int) {
        // Keeps the newest 600 readings; the 601st drops the oldest. Times are wall-clock
        // milliseconds.
        _liveHrSamples.value = (_liveHrSamples.value + LiveHrSample(System.currentTimeMillis(), bpm.toDouble())).takeLast(600)
    }

    /** Opens a live workout, with a GPS route when [gpsEnabled], and asks for live heart rate. */
    fun startWorkout(sport: Sport, gpsEnabled: Boolean) {
        // Only one live workout can be open; a second start is ignored.
        if (_activeWorkout.value != null) return
        val startMs = System.currentTimeMillis()
        // The starting Effort is taken only from a publication keyed to today; otherwise it is
        // null.
        val today = _dailyModelPublication.value.takeIf { it.dayKey == journalDayKey(0) }?.metric
        // The connected live HR source's name is recorded when the workout starts.
        val w = ActiveWorkout(startMs, sport, gpsEnabled, today?.strain, liveSourceName = standardLiveHr.value.connectedName)
        _activeWorkout.value = w
        // The workout is saved before GPS starts, so a process killed now can still restore it.
        persistActiveWorkout(w)
        if (gpsEnabled) {
            GpsSession.start(startMs, sport.name)
            gpsJob = viewModelScope.launch { observeGpsSession() }
        }
        // Heart rate, the coach scheduler and the foreground service start after the workout is
        // stored.
        connectLiveHeartRate()
        CoachLifecycleScheduler.onWorkoutStarted(appContext)
        AlvovelActivityService.start(appContext)
        viewModelScope.launch { startWorkoutBody(this, startMs, sport) }
    }

    // Recent days, today's row and the widget snapshot (ui/RecentDaysWatcher.kt)
    val recentDays: Flow<List<DailyMetric>> = repository.bodyDaysFlow(deviceId)
    /**
     * watchRecentDays below keeps this up to date from recentDays.
     */
    internal val _today = MutableStateFlow<DailyMetric?>(null)
    val today: StateFlow<DailyMetric?> = _today.asStateFlow()

    init {
        viewModelScope.launch { watchRecentDays(this@AppViewModel) }
    }

    /** Sleep features are exported once per wake day, only in the strap research mode. */
    internal suspend fun maybeAutoExportFeatures() {
        // Export only runs in the strap research mode.
        if (!continuousHrvEffective()) return
        val wakeDate = _today.value?.day ?: return
        val prefs = AlvovelPrefs.of(appContext)
        // An export already made for today's day key is not repeated.
        if (prefs.getString("last_auto_feature_export", null) == wakeDate) return
        // This is the two-argument overload, not a recursive call; it runs on IO.
        withContext(Dispatchers.IO) { maybeAutoExportFeatures(prefs, wakeDate) }
    }

    // Data sources
    /** The Health Connect sync result as the user reads it, in the app's language. */
    internal fun healthConnectSummaryMessage(summary: ImportSummary): String = appContext.alvovelDisplayText(summary.message)

    /**
     * Appends the reconnect notice when a Google Health token is stored but expired and no broker
     * link stands in for it; a token store that can't be read counts as holding no token.
     */
    internal fun withGoogleReconnectHint(message: String): String {
        val google = ProviderId.GOOGLE_HEALTH_FITBIT
        // A token that cannot be read counts as absent, which adds no hint. Only a readable token
        // that is not fresh, with no broker link, counts as expired.
        val expired = !ProviderBrokerStatusStore.isConnected(appContext, google) &&
            runCatching { ProviderTokenStore.read(appContext, google) }.getOrNull()?.let { !ProviderTokenStore.isFresh(it) } == true
        if (!expired) return message
        // Both parts pass through the app's display text, in the user's language.
        return "$message ${appContext.alvovelDisplayText("Google Health authorization expired. Reconnect Google Health.")}"
    }

    /** Imports Samsung Health under the shared body-source lock; [onDone] gets the summary on the main thread. */
    fun syncSamsungHealthSourceNow(onDone: (ImportSummary) -> Unit) {
        // viewModelScope runs onDone on the main thread.
        viewModelScope.launch { onDone(syncSamsungHealthSourceBody()) }
    }

    internal suspend fun syncSamsungHealthSourceBody(): ImportSummary =
        BodySourceSyncCoordinator.mutex.withLock {
            val ticket = beginBodySourceRefresh()
            var synced = false
            try {
                // The import runs on IO; only a successful import leads to rescoring and workout
                // detection.
                val imported = withContext(Dispatchers.IO) { importSamsungHealthNow() }
                if (!imported.isFailure) {
                    synced = true
                    // force is false because the finish below republishes the bundle.
                    refreshPublicSourceModel(BodySourceIds.SAMSUNG_HEALTH, 90, false)
                    refreshPublicWorkoutCandidates()
                    // Marked as synced only after rescoring and workout detection have run.
                    noteBodySourceSynced()
                }
                imported
            } finally {
                // finally closes the ticket even when the import throws. synced becomes
                // sourceDataChanged, so a successful import republishes from the store.
                finishBodySourceRefresh(ticket, true, synced)
            }
        }

    // Smart alarm
    internal val smartAlarmStore = SmartAlarmStore.from(appContext)
    /**
     * These flows start from the stored settings and are written back together with the store.
     */
    internal val _smartAlarmEnabled = MutableStateFlow(smartAlarmStore.enabled)
    internal val _smartAlarmTargetMinutes = MutableStateFlow(smartAlarmStore.targetMinutes)
    internal val _smartAlarmWindowMinutes = MutableStateFlow(smartAlarmStore.windowMinutes)

    fun canScheduleExactAlarms(): Boolean = SmartAlarmScheduler.canScheduleExactAlarms(appContext)

    /**
     * Enabled: schedules the phone alarm's next wake window and arms the strap for its deadline;
     * false when the platform refused the alarm. Disabled: clears both.
     */
    fun applySmartAlarm(): Boolean {
        if (!_smartAlarmEnabled.value) {
            // When disabled, both the phone alarm and the strap alarm are cleared, and this path
            // always reports success.
            SmartAlarmScheduler.cancel(appContext, smartAlarmStore)
            ble.disableStrapAlarm()
            return true
        }
        // When the platform refuses, the strap is not armed, so the two never disagree.
        if (!SmartAlarmScheduler.schedule(appContext, smartAlarmStore)) return false
        // The deadline is stored in milliseconds, but the strap takes seconds.
        ble.armStrapAlarm(smartAlarmStore.scheduledDeadlineMs / 1000L)
        return true
    }

    /** False when enabling was refused (no exact-alarm access, or the alarm was not taken); it then stays off. */
    fun setPhoneAlarmEnabled(enabled: Boolean): Boolean {
        // Enabling needs exact-alarm access; disabling is never refused.
        if (enabled && !canScheduleExactAlarms()) return false
        smartAlarmStore.enabled = enabled
        _smartAlarmEnabled.value = enabled
        if (applySmartAlarm()) return true
        // When scheduling fails, both the store and the flow are rolled back to off.
        smartAlarmStore.enabled = false
        _smartAlarmEnabled.value = false
        return false
    }

    /** Minutes after midnight; values past either end of the day wrap round it. */
    fun setPhoneAlarmTargetMinutes(minutes: Int) {
        // Wraps into one day: -30 becomes 1410 and 1500 becomes 60.
        smartAlarmStore.targetMinutes = minutes.mod(24 * 60)
        _smartAlarmTargetMinutes.value = smartAlarmStore.targetMinutes
        // A change applies at once only while the alarm is enabled.
        if (_smartAlarmEnabled.value) applySmartAlarm()
    }

    /** The window is kept between 5 and 90 minutes. */
    fun setPhoneAlarmWindowMinutes(minutes: Int) {
        // Clamped: 3 becomes 5 and 120 becomes 90.
        smartAlarmStore.windowMinutes = minutes.coerceIn(5, 90)
        _smartAlarmWindowMinutes.value = smartAlarmStore.windowMinutes
        // As with the target, the alarm is rescheduled only while it is enabled.
        if (_smartAlarmEnabled.value) applySmartAlarm()
    }
}
