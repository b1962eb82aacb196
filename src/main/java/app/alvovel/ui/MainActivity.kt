/*
 * Hosts the app's Compose UI and handles provider OAuth redirects that arrive as intents. Before
 * any resources are read, the base context is wrapped with the stored language, and the window is
 * set to draw edge to edge. Repository data is prepared on the IO dispatcher, and a Compose state
 * flag then switches the content from a blank surface to the root screen. Each redirect intent,
 * whether it starts the activity or reaches a running one, is parsed, saved and reported with a
 * long toast.
 */
package app.alvovel.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.alvovel.data.VariantDataInitializer
import app.alvovel.data.WhoopRepository
import app.alvovel.ingest.ProviderOAuthCallbackParser
import app.alvovel.ingest.ProviderOAuthCallbackStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    override fun attachBaseContext(newBase: Context) {
        // The context is wrapped here rather than in onCreate, so resources resolved from the
        // first moment follow the stored language.
        super.attachBaseContext(AlvovelLanguageStore.localizedContext(newBase))
    }

    /**
     * This is a field initializer because result launchers must be registered before the activity
     * starts. The empty callback means grants and denials are ignored here.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draw behind the system bars: transparent status bar, dark navigation bar, light icons on both.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.rgb(0x01, 0x07, 0x16)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false
            isAppearanceLightNavigationBars = false
        }
        // Prepare production data off the main thread; the root UI is shown once this has finished.
        val productionDataReady = mutableStateOf(false)
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // Any exception from preparation is swallowed, so the flag below is still set and
                // the UI shows even after a failure.
                runCatching { VariantDataInitializer.prepare(WhoopRepository.from(applicationContext)) }
            }
            // This runs back on the main thread after withContext returns. Setting this state
            // recomposes the content below.
            productionDataReady.value = true
        }

        // Only ask for the Bluetooth permissions once onboarding has been completed.
        if (AlvovelPrefs.of(this).getBoolean("alvovel.onboarded", false)) requestBlePermissions()
        // Covers a redirect that launched the activity. Redirects that reach an existing instance
        // come through onNewIntent.
        handleProviderOAuthCallback(intent)

        setContent {
            // The language is collected as state, so a language change recomposes the whole tree
            // with the new value.
            val language by AlvovelLanguageStore.observe(this@MainActivity)
                .collectAsStateWithLifecycle()
            CompositionLocalProvider(LocalAlvovelLanguage provides language) {
                AlvovelTheme {
                    if (productionDataReady.value) {
                        AlvovelRoot()
                    } else {
                        Surface(modifier = Modifier.fillMaxSize()) { }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later reads of intent see this redirect instead of the
        // original launch intent.
        setIntent(intent)
        handleProviderOAuthCallback(intent)
    }

    private fun requestBlePermissions() {
        val needed = buildList {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                add(Manifest.permission.BLUETOOTH_SCAN)
                add(Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                // Before Android 12, BLE scanning requires the location permission at runtime.
                add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
        }.toTypedArray()
        if (needed.isNotEmpty()) permissionLauncher.launch(needed)
    }

    private fun handleProviderOAuthCallback(intent: Intent?) {
        // Parsing yields null for intents that are not OAuth callbacks, so ordinary launches
        // return here without a toast.
        val callback = ProviderOAuthCallbackParser.parse(intent?.dataString) ?: return
        ProviderOAuthCallbackStore.save(this, callback)
        // The enum name becomes readable text, for example FOO_BAR turns into "Foo bar".
        val providerName = callback.provider.name
            .lowercase()
            .replace('_', ' ')
            .replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        val lang = AlvovelLanguageStore.get(this)
        val message = if (callback.isSuccess) {
            choose(
                lang,
                "$providerName authorization received.",
                "Autorisation de $providerName reçue."
            )
        } else {
            // The provider's description is preferred, then the raw error code, then a generic
            // localized phrase.
            val detail = callback.errorDescription
                ?: callback.error
                ?: choose(lang, "unknown error", "erreur inconnue")
            choose(
                lang,
                "$providerName authorization failed: $detail",
                "Échec de l'autorisation de $providerName : $detail"
            )
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }
}
