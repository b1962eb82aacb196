/*
 * Application entry point that builds the repository and the single live heart-rate client on
 * first use. At process start it runs the brand file migration, then ensures the coach lifecycle
 * work and the body-source sync are scheduled, in that order.
 */
package app.alvovel

import android.app.Application
import androidx.work.Configuration
import app.alvovel.ble.BleHeartRateProbe
import app.alvovel.data.AlvovelBrandMigration
import app.alvovel.data.WhoopRepository
import app.alvovel.notif.CoachLifecycleScheduler
import app.alvovel.sync.BodySourceSyncWorker

/**
 * Holds the app-wide repository and schedules the coach lifecycle work and the background
 * body-source sync. WorkManager starts on demand from this class's default configuration.
 */
class AlvovelApplication : Application(), Configuration.Provider {
    /**
     * Built on first access, not at process start; the heart-rate client below reads it too, so
     * creating either one creates this.
     */
    val repository: WhoopRepository by lazy { WhoopRepository.from(this) }
    /** The one live heart-rate client, shared by the screens and the activity service. */
    val liveHr: BleHeartRateProbe by lazy { BleHeartRateProbe(this, repository) }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Pre-rebrand files move before anything opens the database.
        AlvovelBrandMigration.run(this)
        CoachLifecycleScheduler.ensure(this)
        BodySourceSyncWorker.schedule(this)
    }
}
