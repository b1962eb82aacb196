package app.alvovel.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.alvovel.billing.AlvovelBillingManager
import app.alvovel.billing.PremiumAccess
import app.alvovel.billing.PremiumTier
import app.alvovel.ble.LiveState
import app.alvovel.data.BodySourceCatalog
import app.alvovel.data.BodySourcePolicyStore
import app.alvovel.update.UpdateCheck
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt

/** AlvovelPrefs key holding the version of the terms the user accepted. */
internal const val TERMS_ACCEPTED_VERSION_KEY = "alvovel.termsAcceptedVersion"

/** AlvovelPrefs key set once onboarding has finished; MainActivity asks for permissions after it. */
internal const val ONBOARDED_KEY = "alvovel.onboarded"

/**
 * The app's root: the terms gate until the current terms are accepted, onboarding until it has
 * finished, then the scaffold with the
 * top bar, the bottom tabs and the NavHost, plus the update sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AlvovelRoot() {
    val context = LocalContext.current
    val prefs = remember { AlvovelPrefs.of(context) }
    var termsAccepted by remember {
        mutableStateOf(prefs.getString(TERMS_ACCEPTED_VERSION_KEY, null) == Terms.CURRENT_VERSION)
    }
    if (!termsAccepted) {
        TermsGateScreen(onAccept = {
            prefs.edit().putString(TERMS_ACCEPTED_VERSION_KEY, Terms.CURRENT_VERSION).apply()
            termsAccepted = true
        })
        return
    }
    var onboarded by remember { mutableStateOf(prefs.getBoolean(ONBOARDED_KEY, false)) }
    if (!onboarded) {
        AlvovelOnboarding(onFinished = {
            prefs.edit().putBoolean(ONBOARDED_KEY, true).apply()
            onboarded = true
        })
        return
    }

    val viewModel: AppViewModel = viewModel()
    val nav = rememberNavController()
    val backStackEntry by nav.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route
    val current = currentRoute?.let { Destination.forRoute(it) }
    val currentBottomTab = current?.takeIf {
        it == Destination.Today || it == Destination.VitalSigns || it == Destination.Workouts ||
            it == Destination.Sleep || it == Destination.Trends
    }
    val hubShell = current == Destination.Hub
    val todayShell = current == Destination.Today
    val sleepShell = current == Destination.Sleep
    val signalsShell = current == Destination.VitalSigns
    val effortShell = current == Destination.Workouts
    val longevityShell = current == Destination.Trends
    val nutritionShell = current == Destination.Nutrition
    val transformationShell = current == Destination.Transformation
    // The four dark tab screens draw their own header, so they get no top bar.
    val cinematicShell = sleepShell || signalsShell || effortShell || longevityShell

    // Billing: the manager lives as long as the root, and premium follows its state.
    val billingManager = remember { AlvovelBillingManager(context) }
    DisposableEffect(billingManager) { AppRootBillingDisposable(billingManager) }
    val billingState = billingManager.state.collectAsState()
    val cloudEntitlement = viewModel.cloudPremiumEntitlement.collectAsState()
    val premiumAccess = PremiumAccess.resolve(
        context,
        hasActivePlaySubscription = billingState.value.active,
        hasActiveCloudEntitlement = cloudEntitlement.value?.active == true,
        cloudExpiresAt = cloudEntitlement.value?.expiresAt,
    )
    val showOwnerTools = premiumAccess.tier == PremiumTier.FOUNDER
    LaunchedEffect(premiumAccess.isPremium) { viewModel.notePremiumAccess(premiumAccess.isPremium) }

    val todayOffset = rememberSaveable(init = AppRootTodayOffsetInit)
    val nutritionQuickAddRequest = rememberSaveable(init = AppRootNutritionQuickAddRequestInit)
    val quickInitialMode = remember { mutableStateOf(QuickCaptureMode.Menu) }
    val showQuickSheet = remember { mutableStateOf(false) }
    val showSourceSheet = remember { mutableStateOf(false) }
    val showUpdateSheet = rememberSaveable(init = AppRootShowUpdateSheetInit)
    val availableUpdate = remember { mutableStateOf<UpdateCheck.Release?>(null) }
    LaunchedEffect(Unit) { refreshAvailableUpdate(context, availableUpdate) }

    val privateStrapResearch = remember { AlvovelPrefs.privateStrapResearch(context) }
    val live: State<LiveState> = viewModel.ble.state.collectAsState()
    val lastBatt = remember { mutableStateOf<Pair<Int, Boolean>?>(null) }
    val inferredCharging = remember { mutableStateOf(false) }
    // The last battery reading outlives the connection; a rising level counts as charging.
    LaunchedEffect(live.value.batteryPct) {
        val pct = live.value.batteryPct?.roundToInt() ?: return@LaunchedEffect
        inferredCharging.value = lastBatt.value?.first?.let { pct > it } == true
        lastBatt.value = pct to (live.value.charging == true)
    }
    val headerSourceLabel = remember(currentRoute) {
        BodySourcePolicyStore.read(context).primarySourceId?.let(BodySourceCatalog::displayName)
            ?: alvovelDisplayText(context, "Automatic")
    }
    // The beacon follows the app's sync state: a running source refresh, else the age of the last
    // sync of any body source (Health Connect's is kept across launches).
    val sourceSyncing = viewModel._bodyModelRefreshInProgress.collectAsState()
    val hcLastSync = viewModel._hcLastSync.collectAsState()
    val bodySourceLastSync = viewModel.lastBodySourceSyncMs.collectAsState()
    val lastSourceSyncMs = remember { derivedStateOf { maxOf(hcLastSync.value, bodySourceLastSync.value) } }
    val sourceClockMs = remember { mutableStateOf(System.currentTimeMillis()) }
    LaunchedEffect(showSourceSheet.value, lastSourceSyncMs.value, sourceSyncing.value) { sourceClockMs.value = System.currentTimeMillis() }
    val sourceFreshness = SourceBeaconFreshness.of(sourceSyncing.value, lastSourceSyncMs.value, sourceClockMs.value)
    val headerDay = viewModel.today.collectAsState()
    val showStartWorkoutSheet = remember { mutableStateOf(false) }

    val topBar = TopBarContent(
        cinematicShell, privateStrapResearch, live, lastBatt, inferredCharging, todayShell,
        headerSourceLabel, sleepShell, signalsShell, effortShell, longevityShell, current,
        todayOffset, quickInitialMode, showQuickSheet, availableUpdate, nav,
    )
    val bottomBar = BottomBarContent(
        hubShell, nutritionShell, transformationShell, currentBottomTab, cinematicShell, currentRoute, nav,
    )
    Scaffold(
        // The bar classes are called through their own invoke, which the Compose compiler
        // rewrites; handing them over as function values would skip that rewrite.
        topBar = { topBar() },
        bottomBar = { bottomBar() },
        containerColor = Palette.surfaceBase,
    ) { inner ->
        AppRootNavHostContent(
            nav, hubShell, todayShell, cinematicShell, viewModel, premiumAccess, todayOffset,
            nutritionQuickAddRequest, quickInitialMode, showQuickSheet, privateStrapResearch,
            headerSourceLabel, sourceFreshness, showOwnerTools, showUpdateSheet, live, lastBatt,
            inferredCharging, availableUpdate, showSourceSheet, billingManager, billingState, context,
        )(inner)
    }

    if (showQuickSheet.value) {
        ModalBottomSheet(
            onDismissRequest = DismissQuickSheet(showQuickSheet),
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Palette.surfaceRaised,
        ) {
            with(AppRootQuickCaptureSheet(viewModel, quickInitialMode, showQuickSheet, showStartWorkoutSheet, nav)) { invoke() }
        }
    }
    if (showSourceSheet.value) {
        ModalBottomSheet(
            onDismissRequest = AppRootSourceSheetDismiss(showSourceSheet),
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
            containerColor = Palette.surfaceRaised,
        ) {
            with(
                AppRootSourceBeaconSheet(
                    headerSourceLabel, sourceFreshness, privateStrapResearch, lastSourceSyncMs, sourceClockMs, live,
                    lastBatt, inferredCharging, headerDay, viewModel, context, nav, showSourceSheet,
                ),
            ) { invoke() }
        }
    }

    val update = availableUpdate.value
    if (showUpdateSheet.value && update != null) {
        ModalBottomSheet(
            onDismissRequest = AppRootUpdateDismiss(showUpdateSheet),
            containerColor = Palette.surfaceRaised,
        ) {
            with(AppRootUpdateSheet(update, showUpdateSheet, context)) { invoke() }
        }
    }
}

/**
 * Title of the dense top bar: the screen title (on Today the day and the body source), the strap
 * battery in research mode, and the update, quick-capture and hub buttons.
 */
@Composable
internal fun TopBarTitle(
    current: Destination?,
    todayOffset: Int,
    cinematicShell: Boolean,
    privateStrapResearch: Boolean,
    live: State<LiveState>,
    lastBatt: MutableState<Pair<Int, Boolean>?>,
    inferredCharging: MutableState<Boolean>,
    todayShell: Boolean,
    headerSourceLabel: String,
    sleepShell: Boolean,
    signalsShell: Boolean,
    effortShell: Boolean,
    longevityShell: Boolean,
    quickInitialMode: MutableState<QuickCaptureMode>,
    showQuickSheet: MutableState<Boolean>,
    availableUpdate: MutableState<UpdateCheck.Release?>,
    nav: NavHostController,
) {
    val battery = if (privateStrapResearch) live.value.batteryPct?.roundToInt() ?: lastBatt.value?.first else null
    val charging = privateStrapResearch &&
        (live.value.charging == true || lastBatt.value?.second == true || inferredCharging.value)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            val title = when {
                !todayShell -> alvovelDisplayText(current?.title ?: Destination.Today.title)
                todayOffset == 0 -> alvovelText("Today", "Aujourd'hui")
                todayOffset == -1 -> alvovelText("Yesterday", "Hier")
                else -> LocalDate.now().plusDays(todayOffset.toLong()).format(DateTimeFormatter.ISO_LOCAL_DATE)
            }
            Text(title, color = Palette.textPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (todayShell || battery != null) {
                val detail = listOfNotNull(
                    headerSourceLabel.takeIf { todayShell },
                    battery?.let { "$it%" + if (charging) " ⚡" else "" },
                ).joinToString(" · ")
                Text(detail, color = Palette.textTertiary, style = AlvovelType.footnote, maxLines = 1)
            }
        }
        if (availableUpdate.value != null) {
            IconButton(onClick = { navigateDrillIn(nav, Destination.Hub.route) }) {
                Icon(Icons.Filled.SystemUpdate, alvovelText("Update available", "Mise à jour disponible"), tint = Palette.accent)
            }
        }
        IconButton(onClick = OpenQuickMenu(quickInitialMode, showQuickSheet)) {
            Icon(Icons.Filled.Add, alvovelText("Quick capture", "Saisie rapide"), tint = Palette.textPrimary)
        }
        if (current != Destination.Hub) {
            IconButton(onClick = { navigateDrillIn(nav, Destination.Hub.route) }) {
                Icon(Icons.Filled.GridView, alvovelText("Hub", "Hub"), tint = Palette.textPrimary)
            }
        }
    }
}

/** One bottom-bar tab: its icon over its label, in the accent colour while selected. */
@Composable
internal fun BottomTab(
    modifier: Modifier,
    selected: Boolean,
    label: String,
    activeAccent: Color,
    icon: @Composable (Boolean) -> Unit,
    cinematicShell: Boolean,
    onClick: () -> Unit,
) {
    Column(
        modifier
            .clickable(onClick = onClick)
            .padding(vertical = if (cinematicShell) 6.dp else 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        icon(selected)
        Text(
            label,
            color = if (selected) activeAccent else Color.White.copy(alpha = 0.36f),
            style = AlvovelType.captionNumber,
            maxLines = 1,
        )
    }
}

/** The Today tab's icon, tinted like the other tabs. */
@Composable
internal fun TodayTabIcon(active: Boolean) {
    AlvovelHomeIcon(
        modifier = Modifier.size(AlvovelDesignTokens.iconSize.md),
        tint = if (active) Color(0xFF38D8E5) else Color.White.copy(alpha = 0.36f),
    )
}

/** Hairline over the five tabs with a glowing notch above the selected slot [index]. */
@Composable
internal fun LuminousNotchRail(index: Int, accent: Color) {
    Canvas(Modifier.fillMaxWidth().height(3.dp)) {
        drawLine(Color.White.copy(alpha = 0.10f), Offset(0f, 0f), Offset(size.width, 0f), strokeWidth = 1f)
        val slot = size.width / 5f
        val left = slot * index + slot * 0.25f
        drawLine(
            Brush.horizontalGradient(listOf(Color.Transparent, accent, Color.Transparent), left, left + slot * 0.5f),
            Offset(left, size.height / 2f),
            Offset(left + slot * 0.5f, size.height / 2f),
            strokeWidth = size.height,
        )
    }
}
