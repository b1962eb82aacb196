package app.alvovel.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/** AppWidget provider for the Glance widget. */
class AlvovelWidgetReceiver : GlanceAppWidgetReceiver() {
    /**
     * Android instantiates this receiver; it renders through this widget instance.
     */
    override val glanceAppWidget: GlanceAppWidget = AlvovelGlanceWidget()
}
