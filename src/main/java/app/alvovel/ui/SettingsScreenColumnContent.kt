/*
 * Builds the profile block of the settings screen as a column of labelled rows with dividers,
 * followed by a training goal picker and a footnote. Every editor, including the goal handler, is
 * given the same profile store, change callback, rev state, context, coroutine scope and
 * profileSyncJob holder, so they all act on one shared profile and one sync job slot. Language
 * reaches only the sex row and the goal labels, and unitSystem reaches only the weight and height
 * rows.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// Profile rows on the Settings surface: age, sex, weight/unit, height/unit,
// max HR, training goal.
internal class SettingsScreenColumnContent(
    private val profile: ProfileStore,
    private val onProfileChanged: () -> Unit,
    private val rev: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val profileSyncJob: MutableState<Job?>,
    private val language: MutableState<AlvovelLanguage>,
    private val unitSystem: MutableState<UnitSystem>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The outer Column sets no spacing, so the RowDivider calls are the only separation
        // between neighbouring rows, and none comes before Age.
        Column {
                    // Each trailing editor is built inside its lambda and then called at once with
                    // (), so a new SettingsAgeContent object is made every time FormRow runs that
                    // lambda.
                    FormRow(label = alvovelText(alvovelDisplayText("Age"), "Âge"),
                        trailing = { SettingsAgeContent(
                            profile = profile,
                            onProfileChanged = onProfileChanged,
                            revState = rev,
                            context = context,
                            scope = scope,
                            profileSyncJobState = profileSyncJob,
                        )() })
                    RowDivider()
                    // Sex is the one row editor handed languageState, alongside the shared profile
                    // arguments.
                    FormRow(label = alvovelText(alvovelDisplayText("Sex"), "Sexe"),
                        trailing = { SettingsSexContent(
                            profile = profile,
                            languageState = language,
                            onProfileChanged = onProfileChanged,
                            revState = rev,
                            context = context,
                            scope = scope,
                            profileSyncJobState = profileSyncJob,
                        )() })
                    RowDivider()
                    // Weight and Height both get the same unitSystem state, so they read one
                    // shared unit choice.
                    FormRow(label = alvovelText(alvovelDisplayText("Weight"), "Poids"),
                        trailing = { WeightFieldContent(
                            profile = profile,
                            unitSystem = unitSystem,
                            onProfileChanged = onProfileChanged,
                            rev = rev,
                            context = context,
                            scope = scope,
                            profileSyncJob = profileSyncJob,
                        )() })
                    RowDivider()
                    FormRow(label = alvovelText(alvovelDisplayText("Height"), "Taille"),
                        trailing = { HeightFieldContent(
                            profile = profile,
                            unitSystem = unitSystem,
                            onProfileChanged = onProfileChanged,
                            rev = rev,
                            context = context,
                            scope = scope,
                            profileSyncJob = profileSyncJob,
                        )() })
                    RowDivider()
                    // The English label passes through alvovelDisplayText while the French string is
                    // given as is, as in every row here.
                    FormRow(label = alvovelText(alvovelDisplayText("Max heart rate"), "Fréquence cardiaque maximale"),
                        trailing = { HrMaxSettingsContent(
                            store = profile,
                            onProfileChanged = onProfileChanged,
                            rev = rev,
                            context = context,
                            scope = scope,
                            profileSyncJob = profileSyncJob,
                        )() })
                    // Unlike the rows above, the goal title and picker are stacked vertically 10
                    // dp apart rather than placed in a FormRow.
                    RowDivider()
                    // Training goal (general / endurance / strength / hybrid).
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(alvovelText(alvovelDisplayText("Training goal"), "Objectif d'entraînement"),
                            color = SettingsTextPrimary, style = AlvovelType.body)
                        // The options are raw goal keys, passed beside profile.trainingGoal as the
                        // selected value, and labelFor maps each key to text. remember keeps one
                        // TrainingGoalLabel across recompositions; because it holds the language
                        // MutableState rather than a copied value, it can still see later language
                        // changes. The handler, by contrast, is rebuilt on each recomposition with
                        // the shared profile arguments.
                        SegmentedPillControl(
                                    options = listOf("general", "endurance", "strength", "hybrid"),
                                    selected = profile.trainingGoal,
                            labelFor = remember { TrainingGoalLabel(language = language) },
                            onSelect = TrainingGoalHandler(
                                store = profile,
                                onProfileChanged = onProfileChanged,
                                rev = rev,
                                context = context,
                                scope = scope,
                                profileSyncJob = profileSyncJob,
                            ),
                        )
                    }
                    // The footnote bounds what the goal picker affects by naming the scores it
                    // leaves unchanged.
                    Text(
                        alvovelText(
                            "Changes session guidance, not Recovery, Sleep, Exertion, or Capacity.",
                            "Modifie les conseils de séance, sans changer la récupération, le sommeil, l'effort ni la capacité.",
                        ),
                        color = SettingsTextTertiary, style = AlvovelType.footnote,
                    )
        }
    }
}
