/*
 * Shows a full-screen gate that lets the caller's onAccept run only after the user ticks an
 * acceptance box. A dark fill, a cropped image and a darkening gradient are layered under a column
 * that holds a heading, a weighted scrolling panel of title and body term points, a custom
 * checkbox row and an accept button. One remembered boolean, checked, drives the checkbox's look,
 * its accessibility state and whether the button is enabled. Nothing here stores the acceptance;
 * what follows a press is left to onAccept.
 */
package app.alvovel.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.toggleableState
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.alvovel.R

// The points shown in the scrolling terms panel, each as title to body.
private object GateTerms {
    /**
     * List order is display order, and the panel puts a divider between each pair of neighbouring
     * entries.
     */
    val points = listOf(
        "This app reads your calendar and writes to it." to
            "it creates or updates events only, never deleting one it did not create, and it can recreate a target event you deleted.",
        "Data stays local by default." to
            "your events, tasks, notes and spends live on your phone. Using Google is on-device anyway, and the in-app AI is opt-in (off until you set a key).",
        "There is no warranty and no backend." to
            "the app and its output are provided as is. You are responsible for your own data, and there is no alvovel-operated recovery if you delete entries or uninstall.",
    )
}

/**
 * onAccept is reachable only through the button, which is enabled only while checked is true, so
 * every call happens with the box ticked; repeated presses call it again each time.
 */
@Composable
fun TermsGateScreen(onAccept: () -> Unit) {
    // Plain remember keeps the tick only across recompositions; if the screen leaves composition
    // or its activity is recreated, the box starts unticked again.
    var checked by remember { mutableStateOf(false) }

    // Box children draw in order, so the image, the gradient and then the content are stacked over
    // the solid dark fill.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF020812)),
        contentAlignment = Alignment.TopStart,
    ) {
        // At alpha 0.92, about 8% of the dark fill shows through. Crop scales the image to cover
        // the screen and trims the overflow, so any aspect ratio fills it. A null description
        // keeps it out of screen-reader output.
        Image(
            painter = painterResource(R.drawable.alvovel_bg_today_dawn),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = 0.92f,
        )
        // The overlay's alpha rises from 0.50 at the top through 0.70 at 32% of the height and
        // 0.91 at 72% to fully opaque at the bottom, darkening the lower area where the text and
        // button sit. For example, at 52% height, halfway between the 0.32 and 0.72 stops, the
        // alpha is about 0.805.
        Box(
            Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0f to Color(0xFF020812).copy(alpha = 0.50f),
                        0.32f to Color(0xFF020812).copy(alpha = 0.70f),
                        0.72f to Color(0xFF020812).copy(alpha = 0.91f),
                        1f to Color(0xFF020812),
                    )
                )
        )
        // The bar insets are applied before the 20/18 dp padding, so content clears the status and
        // navigation bars and then also keeps that margin.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 20.dp, vertical = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This is the only image given a description; the background and the check icon pass
            // null and are skipped by screen readers.
            Image(
                painter = painterResource(R.drawable.alvovel_mark_compact),
                contentDescription = alvovelDisplayText("Alvovel"),
                modifier = Modifier.size(54.dp),
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = alvovelDisplayText("ACCOUNT & DATA"),
                color = Color(0xFF75E7D0),
                style = AlvovelType.captionNumber,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = alvovelDisplayText("Before you use Alvovel"),
                color = Color.White,
                textAlign = TextAlign.Center,
                style = AlvovelType.display(32f),
            )
            Spacer(Modifier.height(5.dp))
            Text(
                text = alvovelDisplayText("Please read and accept the points below."),
                color = Color.White.copy(alpha = 0.68f),
                textAlign = TextAlign.Center,
                style = AlvovelType.subhead,
            )
            // The panel below uses weight(1f), so it takes all the height left after the header,
            // the checkbox row and the button, and its text scrolls within that. verticalScroll
            // comes after clip, background and border, so the frame stays put while its content
            // moves.
            Spacer(Modifier.height(16.dp))

            // The terms scroll inside one rounded, outlined terms surface.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .widthIn(max = 560.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xDB06111B))
                    .border(1.dp, Color.White.copy(alpha = 0.14f), RoundedCornerShape(8.dp))
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each pair is destructured into title and body; index is used only to decide
                // whether a divider follows.
                Terms.points.forEachIndexed { index, (title, body) ->
                    Column(
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = alvovelDisplayText(title),
                            color = Color.White,
                            style = AlvovelType.headline,
                        )
                        Text(
                            text = alvovelDisplayText(body),
                            color = Color.White.copy(alpha = 0.66f),
                            style = AlvovelType.footnote,
                        )
                    }
                    // A divider goes only between points, none after the last.
                    if (index != Terms.points.lastIndex) {
                        HorizontalDivider(color = Color.White.copy(alpha = 0.09f))
                    }
                }
                // This footnote sits last inside the scrolling area, so when the points overflow
                // it shows only after scrolling past them.
                Text(
                    text = alvovelDisplayText("The full terms are in TERMS.md, shipped with Alvovel. This is not legal advice."),
                    color = Color.White.copy(alpha = 0.46f),
                    style = AlvovelType.footnote,
                )
            }

            Spacer(Modifier.height(10.dp))
            // The same sentence serves as the visible label, the semantics description and the
            // click label, so screen readers announce exactly what is shown.
            val acceptance = alvovelDisplayText("I have read and accept these terms, and I'm using Alvovel with my own device and my own data, at my own risk.")
            // toggleable makes the whole row, square and label, one tap target that flips checked.
            // clearAndSetSemantics drops the semantics of the row's children and declares a single
            // checkbox node with the description, role, On/Off state and a click action that flips
            // checked and returns true to report the action as handled.
            val checkboxToggleModifier = Modifier
                .fillMaxWidth()
                .widthIn(max = 560.dp)
                .toggleable(
                    value = checked,
                    role = Role.Checkbox,
                    onValueChange = { checked = it },
                )
                .clearAndSetSemantics {
                    contentDescription = acceptance
                    role = Role.Checkbox
                    toggleableState = if (checked) ToggleableState.On else ToggleableState.Off
                    onClick(label = acceptance) {
                        checked = !checked
                        true
                    }
                }
            Row(
                modifier = checkboxToggleModifier,
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The 48 dp box centres the 22 dp square and sets the row's height. Its empty
                // clearAndSetSemantics keeps it out of the accessibility tree, so only the row's
                // node is announced.
                Box(Modifier.size(48.dp).clearAndSetSemantics {}, contentAlignment = Alignment.Center) {
                    Box(
                        modifier = Modifier
                            .size(22.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(if (checked) Color(0xFF58E4C8) else Color.Transparent)
                            .border(
                                width = 1.5.dp,
                                color = if (checked) Color(0xFF58E4C8) else Color.White.copy(alpha = 0.58f),
                                shape = RoundedCornerShape(3.dp),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The tick exists only while checked. Its dark tint stands out on the
                        // filled square, and an unticked box shows only the pale outline.
                        if (checked) {
                            Icon(
                                imageVector = Icons.Filled.Check,
                                contentDescription = null,
                                modifier = Modifier.size(17.dp),
                                tint = Color(0xFF021019),
                            )
                        }
                    }
                }
                Spacer(Modifier.width(8.dp))
                // With Alignment.Top, the square sits (48 − 22) / 2 = 13 dp below the row's top,
                // so the 12 dp top padding brings the label's first line level with it.
                Text(
                    text = acceptance,
                    modifier = Modifier
                        .padding(top = 12.dp)
                        .clearAndSetSemantics {},
                    color = Color.White.copy(alpha = 0.82f),
                    style = AlvovelType.footnote,
                )
            }

            Spacer(Modifier.height(8.dp))
            // enabled follows checked, so the disabled colours apply until the box is ticked. The
            // 560 dp width cap matches the panel and the checkbox row, so all three line up on
            // wide screens.
            Button(
                onClick = onAccept,
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 560.dp)
                    .heightIn(min = 52.dp),
                enabled = checked,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF58E4C8),
                    contentColor = Color(0xFF021019),
                    disabledContainerColor = Color.White.copy(alpha = 0.10f),
                    disabledContentColor = Color.White.copy(alpha = 0.36f),
                ),
                content = ComposableSingletonsTermsGateKt.acceptAndContinueLabel,
            )
        }
    }
}
