/*
 * Picks between English and French strings. Composables use the Compose composition local, and
 * code that only has a Context uses the stored preference.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Composables with no provider above them read ENGLISH. Because this is a static local, changing
 * the provided value recomposes the whole subtree under the provider.
 */
val LocalAlvovelLanguage = staticCompositionLocalOf { AlvovelLanguage.ENGLISH }

@Composable
fun alvovelText(english: String, french: String): String =
    if (LocalAlvovelLanguage.current == AlvovelLanguage.FRENCH) french else english

@Composable
fun alvovelDisplayText(text: String): String =
    if (LocalAlvovelLanguage.current == AlvovelLanguage.FRENCH) AlvovelFrenchDisplay.translate(text) else text

fun AlvovelLanguage.choose(english: String, french: String): String =
    if (this == AlvovelLanguage.FRENCH) french else english

/**
 * The JvmName prevents a JVM signature clash. The extension above also compiles to a static method
 * taking the language and two strings, and the same holds for the other renamed overloads below.
 */
@JvmName("chooseFor")
fun choose(language: AlvovelLanguage, english: String, french: String): String = language.choose(english, french)

fun alvovelDisplayText(context: Context, text: String): String =
    if (AlvovelLanguageStore.get(context) == AlvovelLanguage.FRENCH) AlvovelFrenchDisplay.translate(text) else text

@JvmName("contextAlvovelDisplayText")
fun Context.alvovelDisplayText(text: String): String = alvovelDisplayText(this, text)

@Composable
@JvmName("stringAlvovelDisplayText")
fun String.alvovelDisplayText(): String = alvovelDisplayText(this)
