/*
 * Opens an email app addressed to support with a preset subject. When no app can handle the
 * request, it shows a long toast in the current language that gives the address instead.
 */
package app.alvovel.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class SupportEmailAction(
    private val context: Context,
    private val language: MutableState<AlvovelLanguage>
) : () -> Unit {
    override fun invoke() {
        // ACTION_SENDTO with a mailto Uri matches only email apps, and startActivity throws when
        // none is installed.
        val email = Intent(Intent.ACTION_SENDTO).apply {
          data = Uri.parse("mailto:contact@helpdesk.example")
          putExtra(Intent.EXTRA_SUBJECT, "Alvovel beta support")
        }
        try {
          context.startActivity(email)
        } catch (e: ActivityNotFoundException) {
          Toast.makeText(context,
            language.value.choose("Email contact@helpdesk.example", "\u00c9crivez \u00e0 contact@helpdesk.example"), Toast.LENGTH_LONG)
            .show()
        }
    }
}
