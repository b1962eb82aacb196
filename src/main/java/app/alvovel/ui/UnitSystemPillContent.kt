/*
 * Draws a metric/imperial pill, labelled in the current language. Selecting an option updates the
 * shared unitSystem state, saves it to AlvovelPrefs, then calls scheduleCloudProfileSync with the
 * scope, profileSyncJob and profile.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private class UnitSystemPillContent(
    private val unitSystem: MutableState<UnitSystem>,
    private val language: MutableState<AlvovelLanguage>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val profileSyncJob: MutableState<Job>,
    private val profile: ProfileStore,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        // The label checks only for METRIC, so every other option gets the imperial wording. On
        // selection, the state is set first, then the preference is saved, then the sync is
        // scheduled.
        SegmentedPillControl(
            options = listOf(UnitSystem.METRIC, UnitSystem.IMPERIAL),
            selected = unitSystemValue(unitSystem),
            labelFor = {
                if (it == UnitSystem.METRIC) choose(
                    languageValue(language),
                    "Metric",
                    "Métrique",
                ) else choose(languageValue(language), "Imperial", "Impérial")
            },
            onSelect = {
                setUnitSystemValue(unitSystem, it)
                AlvovelPrefs.setUnitSystem(context, it)
                scheduleCloudProfileSync(context, scope, profileSyncJob, profile)
            },
        )
    }
}
