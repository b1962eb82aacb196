/*
 * Builds the hub screen: a header, an optional update banner, a greeting hero, a field of six tool
 * nodes linked by curves to a central coach node, and a footer row of account actions.
 * AlvovelHubScreen reads the daily publication from the view model and the profile name from
 * preferences, turns them into plain strings, and passes those strings, the `wide` flag and the
 * callbacks from AlvovelHubActions to private composables. Those composables hold no state of
 * their own. HubConstellation and HubConnectionField each compute positions from the same
 * fractions, so a tool's x/y and the coach centre (0.50, 0.48) must change in both together.
 */
package app.alvovel.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.alvovel.R
import app.alvovel.analytics.CoachCommand
import app.alvovel.update.UpdateCheck
import java.time.LocalTime
import kotlin.math.sqrt

/**
 * Each tap is forwarded to a callback in `actions`, or to `onUpdate` for the update controls, so
 * this screen does no navigation itself. `availableUpdate` both shows the banner and enables the
 * header's download button.
 */
@Composable
fun AlvovelHubScreen(
    vm: AppViewModel,
    sourceLabel: String,
    sourceFreshness: SourceBeaconFreshness,
    batteryPct: Int?,
    charging: Boolean,
    premiumAccess: Boolean,
    showOwnerTools: Boolean,
    availableUpdate: UpdateCheck.Release?,
    onUpdate: () -> Unit,
    actions: AlvovelHubActions,
) {
    val context = LocalContext.current
    val daily by vm.dailyModelPublication.collectAsStateWithLifecycle()
    // `live` is null until the coach is ready, so every `live?.` lookup below falls through to the
    // phase-based text until then.
    val live = daily.live.takeIf { daily.isCoachReady }
    val athlete = alvovelText("Athlete", "Athlète")
    // Keyed on `athlete`, so preferences are read again only when that fallback text changes. The
    // stored name is trimmed and cut at the first space: "  Ana Maria " gives "Ana". A missing or
    // blank name falls back to the localised "Athlete".
    val firstName = remember(athlete) {
        AlvovelPrefs.of(context).getString("alvovel.profile.name", null)
            ?.trim()
            ?.substringBefore(' ')
            ?.takeIf { it.isNotBlank() }
            ?: athlete
    }
    // Taken once and remembered, so the greeting keeps the hour at which this composable entered
    // composition.
    val hour = remember { LocalTime.now().hour }
    // Hours 0–11 give morning, 12–17 give afternoon and 18–23 give evening. French uses "Bonjour"
    // for both of the first two ranges.
    val greeting = when {
        hour < 12 -> alvovelText("Good morning", "Bonjour")
        hour < 18 -> alvovelText("Good afternoon", "Bonjour")
        else -> alvovelText("Good evening", "Bonsoir")
    }
    // The EMPTY command is treated as absent, so the title and body chains can move on to the plan
    // and phase fallbacks.
    val currentCoachCommand = live?.plan?.currentCoachCommand
        ?.takeUnless { it == CoachCommand.EMPTY }
    val limited = daily.phase == DailyModelPublication.Phase.LIMITED
    // True only in the LIMITED phase when a limited capacity value is present. It is tested before
    // plain `limited` below because it is the narrower case.
    val capacityEstimated = limited && daily.limitedCapacity != null
    // Title priority runs from the grounded coach directive to the current command title, then the
    // plan headline, then a phase message. Any non-null step wins even if a lower step also has
    // text.
    val title = live?.groundedCoach?.directive?.title
        ?: currentCoachCommand?.title
        ?: live?.plan?.headline
        ?: when {
            capacityEstimated -> alvovelText(
                "Capacity estimated · Exertion missing",
                "Capacité estimée · Effort manquant",
            )
            limited -> alvovelText("Daytime model ready", "Modèle de jour prêt")
            else -> alvovelText("Today's model is settling", "Le modèle du jour se finalise")
        }
    // The body follows the same order but has no grounded-coach step: command doNow, then the plan
    // action, then phase text matching the title's branch.
    val doNow = currentCoachCommand?.doNow
        ?: live?.plan?.action
        ?: when {
            capacityEstimated -> alvovelText(
                "Recovery, Sleep and Capacity are available. Heart-rate load is missing, so Alvovel is withholding the training target.",
                "La récupération, le sommeil et la capacité sont disponibles. La charge cardiaque manque; Alvovel retient donc la cible d'entraînement.",
            )
            limited -> alvovelText(
                "Day Mode is active. Check-ins, movement, live workouts, nutrition and transformation remain useful; overnight scores stay blank until measured.",
                "Le mode Jour est actif. Les bilans, le mouvement, les entraînements en direct, la nutrition et la transformation restent utiles; les scores nocturnes restent vides jusqu'à leur mesure.",
            )
            else -> alvovelText(
                "Your tools are ready. Guidance will appear when today's evidence settles together.",
                "Vos outils sont prêts. Les conseils apparaîtront lorsque les données du jour seront finalisées.",
            )
        }

    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        // At 600dp and above the layout switches to wide mode. Every child receives this flag and
        // uses it to choose its padding, sizes and node positions.
        val wide = maxWidth >= 600.dp
        Column(Modifier.fillMaxSize()) {
            HubHeader(sourceLabel, sourceFreshness, batteryPct, charging, availableUpdate != null, onUpdate, actions.source, actions.close, wide)
            availableUpdate?.let { HubUpdateBanner(it, onUpdate, wide) }
            HubHero("$greeting, $firstName", alvovelDisplayText(title), alvovelDisplayText(doNow), wide)
            // `weight(1f)` gives the constellation whatever height the header, optional banner,
            // hero and footer leave. Because node positions are fractions of that height, showing
            // the banner moves every node up.
            HubConstellation(
                wide = wide,
                actions = actions,
                modifier = Modifier.fillMaxWidth().weight(1f),
            )
            HubFooter(premiumAccess, showOwnerTools, actions)
        }
    }
}

@Composable
private fun HubUpdateBanner(
    release: app.alvovel.update.UpdateCheck.Release,
    onClick: () -> Unit,
    wide: Boolean,
) {
    // The two-argument `substringAfterLast` returns the whole version when "beta." is absent.
    // "2.1.0-beta.7" shows as "7", while "2.1.0" stays "2.1.0".
    val version = release.version
        .substringAfterLast("beta.", release.version)
    val title = alvovelText("Alvovel beta $version update available", "Mise à jour Alvovel bêta $version disponible")
    // `clip` comes before `background` and `clickable`, so both the fill and the press ripple keep
    // the rounded shape. The last `padding` only sets the inner spacing of the content.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = if (wide) 42.dp else 20.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xE80A1C2B))
            .border(0.8.dp, Color(0xFF6DE7E1).copy(alpha = 0.42f), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .semantics {
                // The row is announced as one button with the full title, which is why the icon
                // below has no description of its own.
                contentDescription = title
                role = Role.Button
            }
            .padding(horizontal = 12.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(
            Modifier
                .size(30.dp)
                .background(Color(0xFF6DE7E1).copy(alpha = 0.13f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.Download,
                contentDescription = null,
                tint = Color(0xFF6DE7E1),
                modifier = Modifier.size(17.dp),
            )
        }
        Column(Modifier.weight(1f)) {
            Text(
                alvovelText("Beta $version is ready", "La bêta $version est prête"),
                color = Color.White.copy(alpha = 0.94f),
                style = AlvovelType.headline,
                maxLines = 1,
            )
            Text(
                alvovelText("See what changed and update", "Voir les changements et mettre à jour"),
                color = Color.White.copy(alpha = 0.62f),
                style = AlvovelType.footnote,
                maxLines = 1,
            )
        }
        Text(
            alvovelText("View", "Voir"),
            color = Color(0xFF6DE7E1),
            style = AlvovelType.captionNumber,
            maxLines = 1,
        )
    }
}

@Composable
private fun HubHeader(
    sourceLabel: String, sourceFreshness: SourceBeaconFreshness, batteryPct: Int?, charging: Boolean,
    updateAvailable: Boolean,
    onUpdate: () -> Unit,
    onSource: () -> Unit, onClose: () -> Unit, wide: Boolean,
) {
    // The header has three weighted slots in the ratio 1 : 0.70 : 1: wordmark, centred "HUB"
    // label, and the source/close group aligned to the end.
    Row(
        Modifier
            .fillMaxWidth()
            .height(if (wide) 66.dp else 62.dp)
            .padding(
                horizontal = if (wide) 24.dp else 15.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "Alvovel",
            color = Color.White.copy(alpha = 0.96f),
            style = AlvovelType.display((if (wide) 31f else 29f)).copy(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Light),
            maxLines = 1,
            modifier = Modifier.weight(1f),
        )
        Column(Modifier.weight(0.70f), horizontalAlignment = Alignment.CenterHorizontally) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                Text(
                    alvovelText("H U B", "H U B"),
                    color = Color.White.copy(alpha = 0.92f),
                    style = AlvovelType.subhead.copy(fontFamily = FontFamily.SansSerif),
                    maxLines = 1,
                )
                // The download button appears only when an update exists and calls the same
                // `onUpdate` as the banner.
                if (updateAvailable) {
                    IconButton(
                        onClick = onUpdate,
                        modifier = Modifier
                            .size(27.dp)
                            .background(Color(0xFF6DE7E1).copy(alpha = 0.12f), CircleShape)
                            .border(0.7.dp, Color(0xFF6DE7E1).copy(alpha = 0.48f), CircleShape),
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Download,
                            contentDescription = null,
                            tint = Color(0xFF6DE7E1),
                            modifier = Modifier.size(15.dp),
                        )
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            Box(
                Modifier
                    .width(28.dp)
                    .height(2.dp)
                    .background(Color(0xFF78E8F2), RoundedCornerShape(2.dp))
            )
        }
        Row(
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.weight(1f)
        ) {
            SourceBeacon(
                batteryPct,
                charging,
                sourceLabel,
                sourceFreshness,
                onSource,
            )
            // A thin vertical divider separates the source beacon from the close button.
            Box(Modifier.padding(horizontal = 5.dp).width(1.dp).height(30.dp).background(Color.White.copy(alpha = 0.16f)))
            IconButton(onClick = onClose, modifier = Modifier.size(44.dp)) {
                Icon(Icons.Filled.Close, null, tint = Color.White, modifier = Modifier.size(22.dp))
            }
        }
    }
}

@Composable
private fun HubHero(greeting: String, title: String, body: String, wide: Boolean) {
    // Text sizes and padding follow `wide`. The title and body each wrap to at most two lines, and
    // the greeting stays on one line.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = if (wide) 42.dp else 20.dp)
            .padding(top = if (wide) 8.dp else 6.dp, bottom = if (wide) 6.dp else 8.dp)
    ) {
        Text(
            greeting,
            color = Color.White,
            style = AlvovelType.display(if (wide) 31f else 28f).copy(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Light),
            maxLines = 1,
        )
        Text(
            title,
            color = Color.White.copy(alpha = 0.92f),
            style = AlvovelType.title2.copy(fontFamily = FontFamily.SansSerif, fontWeight = FontWeight.Normal),
            maxLines = 2,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            body,
            color = Color.White.copy(alpha = 0.62f),
            style = AlvovelType.body.copy(fontFamily = FontFamily.SansSerif),
            maxLines = 2,
        )
    }
}

@Composable
private fun HubConstellation(
    wide: Boolean,
    actions: AlvovelHubActions,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier) {
        // The node size, coach size and label width set here are also used to centre each node on
        // its fractional position.
        val nodeSize: Dp = if (wide) 74.dp else 68.dp
        val coachSize: Dp = if (wide) 104.dp else 94.dp
        val labelWidth: Dp = if (wide) 142.dp else 118.dp
        // Positions are fractions of the constellation box. Tools come in mirrored pairs whose x
        // values sum to 1 (0.22/0.78, 0.17/0.83 and 0.22/0.78 when narrow) on rows at y 0.13, 0.43
        // and 0.73, around the coach at 0.50, 0.48.
        val tools = listOf(
            HubTool(alvovelText("Transformation", "Transformation"), R.drawable.alvovel_hub_icon_transformation, Color(0xFF65E9D0), if (wide) 0.19f else 0.22f, 0.13f, actions.transformation),
            HubTool(alvovelText("Check-in", "Bilan"), R.drawable.alvovel_hub_icon_check_in, Color(0xFF8FC5FF), if (wide) 0.81f else 0.78f, 0.13f, actions.checkIn),
            HubTool(alvovelText("Nutrition", "Nutrition"), R.drawable.alvovel_hub_icon_nutrition, Color(0xFFFFB84D), if (wide) 0.13f else 0.17f, 0.43f, actions.nutrition),
            HubTool(alvovelText("Personal Lab", "Laboratoire personnel"), R.drawable.alvovel_hub_icon_personal_lab, Color(0xFFFF7E87), if (wide) 0.87f else 0.83f, 0.43f, actions.personalLab),
            HubTool(alvovelText("Performance Profile", "Profil de performance"), R.drawable.alvovel_hub_icon_performance_profile, Color(0xFFC6F35D), if (wide) 0.24f else 0.22f, 0.73f, actions.performanceProfile),
            HubTool(alvovelText("Devices & Data", "Appareils et données"), R.drawable.alvovel_hub_icon_devices_data, Color(0xFF61E8FF), if (wide) 0.76f else 0.78f, 0.73f, actions.devicesData),
        )
        // The links are drawn first so the nodes composed after them sit on top.
        HubConnectionField(tools, wide, Modifier.fillMaxSize())
        // Each node column is `labelWidth` wide, so half of it is subtracted to centre the column
        // on x. Half the icon size is subtracted on y, so the icon's centre, not the label's, sits
        // on the point. When narrow with a 360dp width, x 0.22 gives 79.2 − 59 = 20.2dp.
        tools.forEach { tool ->
            HubNode(
                tool.label,
                tool.iconRes,
                tool.accent,
                nodeSize,
                labelWidth,
                Modifier.offset(maxWidth * tool.x - labelWidth / 2f, maxHeight * tool.y - nodeSize / 2f),
                onClick = tool.onClick,
            )
        }
        // The label width of 148dp or 166dp is offset by its half, 74dp or 83dp, which centres the
        // coach at x 0.50. Its y of 0.48 matches the centre that HubConnectionField uses for the
        // ring.
        HubNode(
            alvovelText("Coach", "Coach"),
            R.drawable.alvovel_hub_icon_coach,
            Color(0xFF70E9FF),
            coachSize,
            if (wide) 166.dp else 148.dp,
            Modifier.offset(
                x = maxWidth * 0.50f - if (wide) 83.dp else 74.dp,
                y = maxHeight * 0.48f - coachSize / 2f
            ),
            prominent = true,
            onClick = actions.coach,
        )
    }
}

@Composable
private fun HubConnectionField(tools: List<HubTool>, wide: Boolean, modifier: Modifier = Modifier) {
    Canvas(modifier) {
        // This must equal the coach node's centre in HubConstellation, or the links and ring will
        // not meet the coach icon.
        val center = Offset(size.width * 0.50f, size.height * 0.48f)
        // Each link starts this far from a tool's centre along the line towards the coach. That is
        // less than half the node size, so the start point lies inside the icon's bounds.
        val nodeInset = (if (wide) 31.dp else 29.dp).toPx()
        // The links end on a 64dp ring, which is larger than half the coach icon (47dp or 52dp),
        // so they stop short of the icon.
        val hubRadius = 64.dp.toPx()
        // Each tool gets a curved link running from its icon edge to the coach ring.
        tools.forEach { tool ->
            val toolCenter = Offset(size.width * tool.x, size.height * tool.y)
            val delta = center - toolCenter
            // The 1px floor prevents division by zero if a tool centre ever coincides with the hub
            // centre.
            val length = sqrt(delta.x * delta.x + delta.y * delta.y).coerceAtLeast(1f)
            val direction = Offset(delta.x / length, delta.y / length)
            val start = toolCenter + direction * nodeInset
            val end = center - direction * hubRadius
            // Both control points share the midpoint height, so the curve leaves the tool and
            // meets the ring vertically. That gives the S-shaped sweep, which flattens for the
            // middle row, whose y (0.43) lies close to the centre (0.48).
            val middleY = (start.y + end.y) / 2f
            val path = Path().apply {
                moveTo(start.x, start.y)
                cubicTo(start.x, middleY, end.x, middleY, end.x, end.y)
            }
            // A wide, faint stroke is drawn first and a thin, brighter stroke over it to form a
            // halo. Reversing the order would bury the thin line under the wide one.
            drawPath(path, tool.accent.copy(alpha = 0.08f), style = Stroke(width = 5.5.dp.toPx(), cap = StrokeCap.Round))
            drawPath(path, tool.accent.copy(alpha = 0.58f), style = Stroke(width = 0.9.dp.toPx(), cap = StrokeCap.Round))
            drawCircle(tool.accent.copy(alpha = 0.86f), radius = 1.4.dp.toPx(), center = start)
            drawCircle(tool.accent.copy(alpha = 0.76f), radius = 1.2.dp.toPx(), center = end)
        }
        // The ring is drawn after all links so it sits on top of their end dots.
        drawCircle(Color(0xFF70E9FF).copy(alpha = 0.12f), radius = hubRadius, center = center, style = Stroke(1.dp.toPx()))
    }
}

@Composable
private fun HubNode(
    label: String,
    iconRes: Int,
    accent: Color,
    iconSize: Dp,
    labelWidth: Dp,
    modifier: Modifier,
    prominent: Boolean = false,
    onClick: () -> Unit,
) {
    // The whole column is one button announced by its label, and the image has no description, so
    // screen readers read each node once. `clip` before `clickable` keeps the ripple inside the
    // rounded shape.
    Column(
        modifier
            .width(labelWidth)
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .semantics {
                contentDescription = label
                role = Role.Button
            }
            .padding(vertical = 3.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier
                .size(iconSize)
                .drawBehind {
                    // Only the coach node gets a glow. It is drawn behind the icon with a radius
                    // of 0.72 × its box, which is larger than the box's half-size, so the glow
                    // extends past the icon's bounds.
                    if (prominent) {
                        drawCircle(
                            brush = Brush.radialGradient(
                                listOf(
                                    accent.copy(alpha = 0.22f),
                                    Color.Transparent,
                                )
                            ),
                            radius = size.minDimension * 0.72f,
                        )
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // Labels may wrap to two lines within `labelWidth`. Prominent labels use a larger,
        // semibold style at full opacity.
        Text(
            label,
            color = if (prominent) Color.White else Color.White.copy(alpha = 0.84f),
            style = (if (prominent) AlvovelType.body else AlvovelType.footnote).copy(fontFamily = FontFamily.SansSerif, fontWeight = if (prominent) FontWeight.SemiBold else FontWeight.Normal),
            textAlign = TextAlign.Center,
            maxLines = 2,
            modifier = Modifier.widthIn(max = labelWidth)
        )
    }
}

@Composable
private fun HubFooter(premiumAccess: Boolean, showOwnerTools: Boolean, actions: AlvovelHubActions) {
    // Account, Settings and Pro are always added, and Diagnostics is added as a fourth item only
    // when `showOwnerTools` is true. The Pro label becomes the literal "Alvovel Pro" once premium
    // access is held.
    val primary = buildList {
        add(Triple(alvovelText("Account", "Compte"), R.drawable.alvovel_hub_icon_account, actions.account))
        add(Triple(alvovelText("Settings", "Réglages"), R.drawable.alvovel_hub_icon_settings, actions.settings))
        add(Triple(
            if (premiumAccess) "Alvovel Pro" else alvovelText("Unlock Pro", "Débloquer Pro"),
            R.drawable.alvovel_hub_icon_alvovel_pro,
            actions.pro,
        ))
        if (showOwnerTools) {
            add(Triple("Diagnostics", R.drawable.alvovel_hub_icon_diagnostics, actions.diagnostics))
        }
    }
    Row(
        Modifier
            .fillMaxWidth()
            .background(Color(0xB8020710))
            .padding(horizontal = 12.dp, vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each item has weight 1, so three or four entries share the footer width equally. The
        // destructured triple gives the label, icon and callback.
        primary.forEach { (label, iconRes, onClick) ->
            Column(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(7.dp))
                    .clickable(onClick = onClick)
                    .semantics {
                        contentDescription = label
                        role = Role.Button
                    }
                    .padding(vertical = 3.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The icon has no description because the surrounding column already announces the
                // label as a button.
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(39.dp),
                )
                Text(
                    label,
                    color = Color.White.copy(alpha = 0.68f),
                    textAlign = TextAlign.Center,
                    style = AlvovelType.captionNumber.copy(fontFamily = FontFamily.SansSerif),
                    maxLines = 1,
                )
            }
        }
    }
}
