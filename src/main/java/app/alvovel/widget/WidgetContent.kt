/*
 * Draws the widget card from a single WidgetSnapshot as one bold 18sp recovery line over three
 * 13sp lines for heart rate, battery and strap connection. Each nullable number gets its unit, "%"
 * or " bpm", or "--" when null, so a snapshot with nothing stored still renders a full card.
 */
package app.alvovel.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.background
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

/** The widget card: recovery, live heart rate, strap battery and connection; a missing value shows "--". */
@Composable
internal fun WidgetContent(snapshot: WidgetSnapshot) {
    val text = TextStyle(color = ColorProvider(Color.White), fontSize = 13.sp)
    Column(modifier = GlanceModifier.fillMaxSize().background(Color(0xFF3A2230)).padding(12.dp)) {
        // The recovery line builds its own larger bold style; the other three lines share the 13sp
        // style declared above.
        Text(
            "Recovery ${snapshot.recoveryPct?.let { "$it%" } ?: "--"}",
            style = TextStyle(color = ColorProvider(Color.White), fontSize = 18.sp, fontWeight = FontWeight.Bold),
        )
        Text("Heart rate ${snapshot.heartRate?.let { "$it bpm" } ?: "--"}", style = text)
        Text("Battery ${snapshot.batteryPct?.let { "$it%" } ?: "--"}", style = text)
        Text(if (snapshot.connected) "Strap connected" else "Strap not connected", style = text)
    }
}
