/*
 * Gives Kotlin code a composable theme wrapper and read-only colour properties, all compiled into
 * a JVM class named ThemeEntries. LianbanTheme hands its content to ThemeKt together with the
 * current composer and a changed mask of 0.
 */
@file:JvmName("ThemeEntries")

package com.alsanex.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color

// The theme as Kotlin code calls it, delegating to ThemeKt and ColorKt (Java). Each colour asks
// ColorKt on every read, so the Theme* ones follow ThemeMode.

@Suppress("UNCHECKED_CAST")
@Composable
fun LianbanTheme(content: @Composable () -> Unit) =
    ThemeKt.LianbanTheme(content as (Composer, Int) -> Unit, currentComposer, 0)

/**
 * The Long from ColorKt is taken bit for bit as Color's packed value through toULong, so a
 * negative Long, such as one with the top bit set, keeps its bits and is not rejected.
 */
private fun color(packed: Long) = Color(packed.toULong())

val Primary: Color get() = color(ColorKt.getPrimary())
val PrimaryLight: Color get() = color(ColorKt.getPrimaryLight())
val Accent: Color get() = color(ColorKt.getAccent())
val Success: Color get() = color(ColorKt.getSuccess())
val Warning: Color get() = color(ColorKt.getWarning())
val Error: Color get() = color(ColorKt.getError())
val BgDeep: Color get() = color(ColorKt.getBgDeep())
val BleConnected: Color get() = color(ColorKt.getBleConnected())
val BleDisconnected: Color get() = color(ColorKt.getBleDisconnected())
val ThemeBg: Color get() = color(ColorKt.getThemeBg())
val ThemeCard: Color get() = color(ColorKt.getThemeCard())
val ThemeCardHover: Color get() = color(ColorKt.getThemeCardHover())
val ThemeTextPrimary: Color get() = color(ColorKt.getThemeTextPrimary())
val ThemeTextSecondary: Color get() = color(ColorKt.getThemeTextSecondary())
val ThemeTextHint: Color get() = color(ColorKt.getThemeTextHint())
