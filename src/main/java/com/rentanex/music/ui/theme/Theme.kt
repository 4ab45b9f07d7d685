/*
 * Defines the app's dark and light Material 3 color schemes and its typography, and chooses
 * between them. isDarkTheme reads the saved ThemeMode from Prefs and defers to the device setting
 * for SYSTEM. CometTheme takes that boolean and applies the matching scheme with the shared
 * typography. LocalDarkTheme defaults to true wherever no value is provided.
 */
package com.rentanex.music.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rentanex.music.data.Prefs
import com.rentanex.music.data.ThemeMode

// Signature accent.
val CometAccent = Color(0xFF8B7CFF)

/**
 * Uses the shared accent as primary; color roles not listed keep the darkColorScheme defaults.
 */
private val Dark = darkColorScheme(
    primary = CometAccent,
    onPrimary = Color.White,
    secondary = Color(0xFF5FD8FF),
    background = Color(0xFF07070A),
    onBackground = Color(0xFFF2F2F7),
    surface = Color(0xFF111116),
    onSurface = Color(0xFFF2F2F7),
    surfaceVariant = Color(0xFF1C1C24),
    onSurfaceVariant = Color(0xFF9C9CAA),
    outline = Color(0xFF2E2E38),
)

/**
 * Primary here is a different violet from CometAccent; roles not listed keep the lightColorScheme
 * defaults.
 */
private val Light = lightColorScheme(
    primary = Color(0xFF6A5AF0),
    onPrimary = Color.White,
    secondary = Color(0xFF0A9BD0),
    background = Color(0xFFF4F4F7),
    onBackground = Color(0xFF111116),
    surface = Color.White,
    onSurface = Color(0xFF111116),
    surfaceVariant = Color(0xFFE8E8EE),
    onSurfaceVariant = Color(0xFF6B6B78),
    outline = Color(0xFFD6D6DE),
)

/**
 * Styles not set keep Material 3 defaults; the two largest styles get negative letter spacing to
 * tighten them.
 */
private val CometType = Typography(
    displaySmall = TextStyle(fontWeight = FontWeight.Bold, fontSize = 34.sp, letterSpacing = (-0.5).sp),
    headlineMedium = TextStyle(fontWeight = FontWeight.Bold, fontSize = 28.sp, letterSpacing = (-0.3).sp),
    titleLarge = TextStyle(fontWeight = FontWeight.Bold, fontSize = 21.sp),
    titleMedium = TextStyle(fontWeight = FontWeight.SemiBold, fontSize = 16.sp),
    bodyLarge = TextStyle(fontSize = 16.sp),
    bodyMedium = TextStyle(fontSize = 14.sp),
    labelMedium = TextStyle(fontWeight = FontWeight.Medium, fontSize = 12.sp),
)

/** Whether the active app theme is dark. */
val LocalDarkTheme = staticCompositionLocalOf { true }

/** Resolves the saved theme mode against the system setting. */
@Composable
fun isDarkTheme(): Boolean {
    // Collecting with lifecycle awareness recomposes callers when the saved mode changes. The when
    // is exhaustive, so a new ThemeMode value must get a branch here.
    return when (Prefs.theme.collectAsStateWithLifecycle().value) {
        ThemeMode.DARK -> true
        ThemeMode.LIGHT -> false
        // isSystemInDarkTheme is composable, so SYSTEM follows device changes on recomposition.
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
    }
}

/**
 * The caller supplies darkness, for example from isDarkTheme(); Prefs is not read here.
 */
@Composable
fun CometTheme(darkTheme: Boolean, content: @Composable () -> Unit) {
    val colors = if (darkTheme) Dark else Light
    MaterialTheme(colorScheme = colors, typography = CometType, content = content)
}
