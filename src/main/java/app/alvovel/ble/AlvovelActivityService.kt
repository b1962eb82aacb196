/*
 * Each start command re-checks whether a recoverable workout or an active GPS session exists, and
 * stops at once if neither does. Otherwise it promotes itself to the foreground and registers a
 * Bluetooth state receiver once. It then relaunches three coroutines on one main-thread scope,
 * cancelling any earlier copy of each first: one feeds live heart rate and today's recovery into
 * the notification and widget, one follows the GPS active flag to switch foreground type and
 * stream fixes, and one feeds heart rate to the smart alarm. onDestroy cancels the scope and every
 * job with it.
 */
package app.alvovel.ble

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import app.alvovel.AlvovelApplication
import app.alvovel.R
import app.alvovel.alarm.SleepWindowWatcher
import app.alvovel.alarm.SmartAlarmScheduler
import app.alvovel.alarm.SmartAlarmStore
import app.alvovel.data.WhoopRepository
import app.alvovel.location.GpsSession
import app.alvovel.location.LocationTracker
import app.alvovel.ui.ActiveWorkoutSessionStore
import app.alvovel.ui.appLaunchIntent
import app.alvovel.widget.WidgetSnapshot
import app.alvovel.widget.WidgetSnapshotStore

import java.time.LocalDate

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Foreground service that keeps an active workout, live heart rate or GPS route
 * alive with one silent, ongoing notification.
 *
 * It mirrors live heart rate and today's recovery into the notification and the
 * widget, streams location fixes into [GpsSession] while a route is active, and
 * drives the smart-alarm early wake from live heart rate via [SleepWindowWatcher]
 * and [SmartAlarmScheduler].
 */
class AlvovelActivityService : Service() {

    /**
     * Read through the application object on each access, so the cast requires the process to run
     * an AlvovelApplication.
     */
    private val liveHr: BleHeartRateProbe
        get() = (application as AlvovelApplication).liveHr
    private val repo: WhoopRepository
        get() = (application as AlvovelApplication).repository

    /**
     * SupervisorJob keeps one failing job from cancelling its siblings, and Main.immediate runs
     * every collector on the main thread alongside the lifecycle callbacks that touch the plain
     * fields below.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var notifyJob: Job? = null
    private var gpsJob: Job? = null
    private var gpsGateJob: Job? = null
    private val locationTracker by lazy { LocationTracker(this) }
    private var alarmJob: Job? = null
    private val sleepWatcher = SleepWindowWatcher()
    /**
     * Holds whether the previous heart-rate sample fell inside the alarm window, so the watcher is
     * reset only on the transition into it.
     */
    private var inAlarmWindow = false
    /**
     * Holds the key of the last posted notification; it starts null, so the first postNotification
     * call always posts.
     */
    private var lastNotificationKey: String? = null
    /**
     * Prevents a second registration across repeated start commands and an unregister of a
     * receiver that was never registered.
     */
    private var bluetoothReceiverRegistered = false

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Ignores every action except adapter state changes; a missing state extra reads as
            // ERROR and matches no branch.
            if (intent == null || intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
            when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                BluetoothAdapter.STATE_ON -> liveHr.onBluetoothRadioOn()
                // Both TURNING_OFF and OFF notify the probe, so it hears of the shutdown as soon
                // as it begins; TURNING_ON is ignored.
                BluetoothAdapter.STATE_TURNING_OFF,
                BluetoothAdapter.STATE_OFF -> liveHr.onBluetoothRadioOff()
            }
        }
    }

    /**
     * The service is start-only and does not support binding.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val snapshot = ActiveWorkoutSessionStore(this).read()
        // A null snapshot, or one that is not recoverable at the current time, counts as no
        // workout.
        val hasWorkout = snapshot?.isRecoverable(System.currentTimeMillis()) == true
        val shouldRun = AlvovelActivityServicePolicy.shouldRun(
            hasWorkout,
            GpsSession.state.value.active,
        )
        // With nothing to keep alive, any foreground notification is removed and the service
        // stops; START_NOT_STICKY keeps the system from recreating it.
        if (!shouldRun) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            stopSelf()
            return START_NOT_STICKY
        }
        // The channel has to exist before the first foreground notification is posted to it.
        ensureChannel()
        // startForegroundCompat returns false when promotion throws; the service then stops
        // instead of running without a foreground notification.
        if (!startForegroundCompat(buildNotification(liveHr.state.value))) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (!bluetoothReceiverRegistered) {
            // A failed registration is swallowed and leaves the flag false, so the next start
            // command tries again.
            runCatching {
                ContextCompat.registerReceiver(
                    this,
                    bluetoothStateReceiver,
                    IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
                    ContextCompat.RECEIVER_NOT_EXPORTED,
                )
            }.onSuccess { bluetoothReceiverRegistered = true }
        }

        // Cancelling first stops repeated start commands from stacking duplicate collectors; the
        // GPS and alarm jobs follow the same pattern.
        notifyJob?.cancel()
        notifyJob = scope.launch {
            // combine emits whenever either source changes. The downstream catch ends the flow
            // quietly on error, and conflate drops intermediate pairs when posting falls behind.
            liveHr.state.combine(
                repo.bodyDaysFlow().catch { emit(emptyList()) },
            ) { hr, days ->
                val today = LocalDate.now().toString()
                // findLast picks the last entry whose day equals today's ISO date, so a duplicated
                // day resolves to the later entry; no match gives null and the notification leaves
                // recovery out.
                hr to days.findLast { it.day == today }?.recovery
            }
                .catch {}
                .conflate().collect { (hr, recoveryPct) ->
                    postNotification(hr, recoveryPct)
                    // Widget write errors are swallowed so the collector keeps running. Recovery
                    // is rounded, so 67.5 becomes 68; the third field is null, and the timestamp
                    // is taken at push time.
                    runCatching {
                        WidgetSnapshotStore.push(
                            this@AlvovelActivityService,
                            WidgetSnapshot(
                                recoveryPct?.roundToInt(),
                                hr.liveBpm,
                                null,
                                hr.streaming,
                                System.currentTimeMillis(),
                            ),
                        )
                    }
                }
        }

        // GPS gate: while a route session is active, location fixes are streamed
        // into [GpsSession]. When it ends the job is cancelled, which ends the Flow
        // and stops the listener.
        gpsGateJob?.cancel()
        gpsGateJob = scope.launch {
            // Because the source is a StateFlow, distinctUntilChanged runs the body once for the
            // current value and then once per actual flip of the active flag.
            GpsSession.state.map { it.active }.distinctUntilChanged().collect { tracking ->
                gpsJob?.cancel(); gpsJob = null
                if (tracking) {
                    // Entering GPS-active: re-promote so the foreground service
                    // carries the location type.
                    startForegroundCompat(buildNotification(liveHr.state.value), tracking = true)
                    // Launched inside the gate's coroutine, gpsJob is a child of gpsGateJob, so
                    // cancelling the gate also stops the location stream.
                    gpsJob = launch {
                        // A stream failure is swallowed and streaming stays off until the active
                        // flag flips again.
                        runCatching {
                            locationTracker.stream().collect { fix -> GpsSession.append(fix) }
                        }
                    }
                } else {
                    // Leaving GPS-active: re-promote without the location type.
                    startForegroundCompat(buildNotification(liveHr.state.value), tracking = false)
                }
            }
        }

        // Smart-alarm gate: inside the scheduled wake window, each live HR reading
        // asks the watcher whether to wake early and, if so, advances the alarm.
        alarmJob?.cancel()
        alarmJob = scope.launch {
            val store = SmartAlarmStore.from(this@AlvovelActivityService)
            // Each probe state emission yields one sample, even when only fields other than bpm
            // changed, and an absent bpm is passed as 0.
            liveHr.state.map { it.liveBpm ?: 0 }.conflate().collect { hr ->
                val enabled = store.enabled
                val deadline = store.scheduledDeadlineMs
                // Store values are re-read for every sample, so schedule changes take effect
                // without restarting the job; a non-positive deadline counts as no schedule.
                if (!enabled || deadline <= 0L) {
                    inAlarmWindow = false
                    return@collect
                }
                val now = System.currentTimeMillis()
                val windowStart = store.scheduledWindowStartMs
                // The window is half-open. With start 1000 and deadline 2000, now = 1000 is inside
                // and now = 2000 is not.
                val inWindow = now < deadline && windowStart <= now
                // Resetting only on entry gives the watcher a fresh start for each window.
                if (inWindow && !inAlarmWindow) sleepWatcher.reset()
                inAlarmWindow = inWindow
                if (inWindow && sleepWatcher.shouldWake(hr)) {
                    // Runs for any in-window sample the watcher approves and passes the current
                    // time to the scheduler.
                    SmartAlarmScheduler.advanceTo(this@AlvovelActivityService, store, now)
                }
            }
        }

        // After a kill the system does not restart the service, so it runs again only through a
        // new start call.
        return START_NOT_STICKY
    }

    private fun startForegroundCompat(
        notification: Notification,
        tracking: Boolean = false,
    ): Boolean = runCatching {
        // On API 30 and later the mask is connected-device, plus location while tracking; earlier
        // versions pass 0.
        val types = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE or
                (if (tracking) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0)
        } else {
            0
        }
        // Calling this again with the same id replaces the notification and updates the types,
        // which is how the GPS gate re-promotes.
        ServiceCompat.startForeground(this, NOTIF_ID, notification, types)
    }.isSuccess

    private fun postNotification(
        hr: BleHeartRateProbeState,
        recoveryPct: Double? = null,
    ) {
        // Avoid Notification churn for high-frequency HR samples: repost only when
        // the streaming/connecting phase or the rounded recovery changes.
        val key = listOf(hr.streaming, hr.connectingAddress != null, recoveryPct?.roundToInt()).joinToString("|")
        // The key looks like "true|false|68". It leaves out bpm, so a new bpm reading on its own
        // never reposts.
        if (key == lastNotificationKey) return
        // The key is stored before notify, so a failed notify is not retried until the key
        // changes.
        lastNotificationKey = key
        runCatching {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.notify(NOTIF_ID, buildNotification(hr, recoveryPct))
        }
    }

    private fun buildNotification(
        hr: BleHeartRateProbeState,
        recoveryPct: Double? = null,
    ): Notification {
        val active = GpsSession.state.value.active
        // Order of precedence: route active, then streaming, then connecting or scanning, then the
        // fallback. The content line uses the same order but has no connecting case.
        val title = when {
            active -> "Tracking workout"
            hr.streaming -> "Workout heart rate is live"
            hr.connectingAddress != null || hr.scanning -> "Connecting workout heart rate"
            else -> "Alvovel workout active"
        }
        val metrics = buildList {
            when {
                active -> add("Route stays live with the screen off")
                hr.streaming -> add("${hr.connectedName ?: "Live HR"} stays active with the screen off")
                else -> add("Workout recording stays active with the screen off")
            }
            // Recovery is appended after the status, joined by a spaced middle dot, for example
            // "Recovery 68%".
            recoveryPct?.let { add("Recovery ${it.roundToInt()}%") }
        }.joinToString("  ·  ")
        // With request code 0 and UPDATE_CURRENT, every build reuses one PendingIntent.
        val content = PendingIntent.getActivity(this, 0, appLaunchIntent(this), PI_FLAGS)
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_heart)
            .setContentTitle(title)
            .setContentText(metrics)
            .setContentIntent(content)
            .setOngoing(true)
            .setSilent(true)
            .setShowWhen(false)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .build()
    }

    private fun ensureChannel() {
        runCatching {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // An existing channel is returned unchanged, so its settings are set only when it is
            // first created.
            if (nm.getNotificationChannel(CHANNEL_ID) != null) return@runCatching
            val ch = NotificationChannel(
                CHANNEL_ID, "Alvovel activity", NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = "Shown while Alvovel keeps a workout, live heart rate or route active."
                setShowBadge(false)
                enableVibration(false)
                setSound(null, null)
            }
            nm.createNotificationChannel(ch)
        }
    }

    override fun onDestroy() {
        if (bluetoothReceiverRegistered) {
            // A failed unregister is swallowed, and the flag is cleared either way.
            runCatching { unregisterReceiver(bluetoothStateReceiver) }
            bluetoothReceiverRegistered = false
        }
        // Cancels all three jobs and the location stream; the scope cannot be reused afterwards.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "alvovel_active_session"
        /**
         * Foreground start and later notify calls share this id, so each post updates the
         * foreground notification in place.
         */
        private const val NOTIF_ID = 4201
        private const val PI_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        /** Start/refresh the persistent active-session surface. */
        fun start(context: Context) {
            // The started service must call startForeground soon; onStartCommand either does so or
            // stops itself. Failures here are swallowed, and the caller is not told.
            runCatching {
                ContextCompat.startForegroundService(
                    context, Intent(context, AlvovelActivityService::class.java),
                )
            }
        }

        /** Tear the surface down. */
        fun stop(context: Context) {
            runCatching {
                // Stopping triggers onDestroy, which releases the receiver and the scope; any
                // failure is swallowed.
                context.stopService(Intent(context, AlvovelActivityService::class.java))
            }
        }
    }
}
