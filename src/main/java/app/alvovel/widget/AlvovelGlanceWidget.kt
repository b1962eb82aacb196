package app.alvovel.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.widget.RemoteViews
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent

import app.alvovel.R

/**
 * Home-screen widget for Alvovel (Compose Glance).
 *
 * A snapshot that fails to load is rendered as the empty default snapshot;
 * composition errors replace the widget with the static error layout.
 */
class AlvovelGlanceWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // Any load failure, not only a missing file, falls back to the default snapshot so the
        // widget still composes.
        val state = try {
            WidgetSnapshotStore.load(context)
        } catch (error: Throwable) {
            WidgetSnapshot() // fall back to the empty default snapshot
        }
        provideContent { WidgetContent(state) }
    }

    /**
     * Replaces the widget with a plain RemoteViews layout, which does not go through Glance
     * composition.
     */
    override fun onCompositionError(
        context: Context,
        glanceId: GlanceId,
        appWidgetId: Int,
        throwable: Throwable,
    ) {
        // Errors building or pushing the error layout are swallowed so the error handler cannot
        // throw.
        try {
            val views = RemoteViews(context.packageName, R.layout.alvovel_widget_error)
            AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views)
        } catch (error: Throwable) {
            // never crash the app over the error card itself
        }
    }
}
