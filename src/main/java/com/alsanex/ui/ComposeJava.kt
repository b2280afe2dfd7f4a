/*
 * Top-level functions that forward to Compose material3 and foundation calls, so Java code can
 * reach them as static methods of the ComposeJava class. The color-scheme builders and the Text,
 * Icon and Surface wrappers pass their arguments straight through. The Modifier helpers take the
 * chain as an explicit first parameter and return the extended chain, so Java nests them the way
 * Kotlin chains them. The set function works against the Composer's remembered slot for the node
 * being built.
 */
@file:JvmName("ComposeJava")

package com.alsanex.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

// Compose calls that the decompiled Java files make but cannot name (mangled JVM names, synthetic
// defaults): each wrapper keeps the real parameters, so Java passes a Color as its packed long.

/** darkColorScheme with the slots ThemeKt sets; the rest keep their defaults. */
@JvmName("darkColorScheme")
fun darkColorScheme(
    primary: Color, onPrimary: Color, secondary: Color, onSecondary: Color, tertiary: Color,
    background: Color, onBackground: Color, surface: Color, onSurface: Color, surfaceVariant: Color,
    onSurfaceVariant: Color, error: Color, outline: Color,
): ColorScheme = androidx.compose.material3.darkColorScheme(
    primary = primary, onPrimary = onPrimary, secondary = secondary, onSecondary = onSecondary,
    tertiary = tertiary, background = background, onBackground = onBackground, surface = surface,
    onSurface = onSurface, surfaceVariant = surfaceVariant, onSurfaceVariant = onSurfaceVariant,
    error = error, outline = outline,
)

/** lightColorScheme with the slots ThemeKt sets; the rest keep their defaults. */
@JvmName("lightColorScheme")
fun lightColorScheme(
    primary: Color, onPrimary: Color, secondary: Color, onSecondary: Color, tertiary: Color,
    background: Color, onBackground: Color, surface: Color, onSurface: Color, surfaceVariant: Color,
    onSurfaceVariant: Color, error: Color, outline: Color,
): ColorScheme = androidx.compose.material3.lightColorScheme(
    primary = primary, onPrimary = onPrimary, secondary = secondary, onSecondary = onSecondary,
    tertiary = tertiary, background = background, onBackground = onBackground, surface = surface,
    onSurface = onSurface, surfaceVariant = surfaceVariant, onSurfaceVariant = onSurfaceVariant,
    error = error, outline = outline,
)

/** material3 Text, same parameters and defaults. */
@Composable
@JvmName("Text")
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontStyle: FontStyle? = null,
    fontWeight: FontWeight? = null,
    fontFamily: FontFamily? = null,
    letterSpacing: TextUnit = TextUnit.Unspecified,
    textDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    lineHeight: TextUnit = TextUnit.Unspecified,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    maxLines: Int = Int.MAX_VALUE,
    minLines: Int = 1,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    style: TextStyle = LocalTextStyle.current,
) = androidx.compose.material3.Text(
    text, modifier, color, fontSize, fontStyle, fontWeight, fontFamily, letterSpacing, textDecoration,
    textAlign, lineHeight, overflow, softWrap, maxLines, minLines, onTextLayout, style,
)

/** material3 Icon(ImageVector), same parameters and defaults. */
@Composable
@JvmName("Icon")
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) = androidx.compose.material3.Icon(imageVector, contentDescription, modifier, tint)

/** material3 Surface with the slots the parent screen sets; the rest keep their defaults. */
@Composable
@JvmName("Surface")
fun Surface(modifier: Modifier, color: Color, content: @Composable () -> Unit) =
    androidx.compose.material3.Surface(modifier = modifier, color = color, content = content)

/**
 * The receiver is turned into a first parameter so Java can call it statically; the result is the
 * given chain with a fixed height appended.
 */
@JvmName("height")
fun height(modifier: Modifier, height: Dp): Modifier = modifier.height(height)

/**
 * Uses one Dp for both width and height, so the element comes out square.
 */
@JvmName("size")
fun size(modifier: Modifier, size: Dp): Modifier = modifier.size(size)

/**
 * Fixes only the width; the height still comes from the content or from other modifiers in the
 * chain.
 */
@JvmName("width")
fun width(modifier: Modifier, width: Dp): Modifier = modifier.width(width)

/**
 * Applies the same inset to all four sides.
 */
@JvmName("padding")
fun padding(modifier: Modifier, all: Dp): Modifier = modifier.padding(all)

/**
 * All three overloads share the JVM name padding, which works because Dp is passed as a float: the
 * signatures differ only in how many floats follow the Modifier (one, two or four).
 */
@JvmName("padding")
fun padding(modifier: Modifier, horizontal: Dp, vertical: Dp): Modifier = modifier.padding(horizontal, vertical)

/**
 * Start and end follow the layout direction, so in a right-to-left layout start is the right-hand
 * side.
 */
@JvmName("padding")
fun padding(modifier: Modifier, start: Dp, top: Dp, end: Dp, bottom: Dp): Modifier =
    modifier.padding(start, top, end, bottom)

/** verticalScroll with a remembered scroll state. */
@Composable
fun verticalScroll(modifier: Modifier): Modifier = modifier.verticalScroll(rememberScrollState())

/**
 * Paints the color behind the content, using the default rectangular shape.
 */
@JvmName("background")
fun background(modifier: Modifier, color: Color): Modifier = modifier.background(color)

/** clickable with its defaults (enabled). */
fun clickable(modifier: Modifier, onClick: () -> Unit): Modifier = modifier.clickable(onClick = onClick)

/**
 * Puts the same corner radius on all four corners.
 */
@JvmName("RoundedCornerShape")
fun RoundedCornerShape(size: Dp): Shape = RoundedCornerShape(size)

/** Updater.set: writes value into the node being built when it is new or changed. */
fun <T, V> set(composer: Composer, value: V, block: T.(V) -> Unit) {
    // While inserting, the short-circuit skips reading the slot and the value is always written.
    // Otherwise the value is compared by equality with the remembered one: 5 followed by 5 does
    // nothing, while 5 followed by 6 updates the node.
    if (composer.inserting || composer.rememberedValue() != value) {
        // The value is stored before the block runs, so the next recomposition compares against
        // it.
        composer.updateRememberedValue(value)
        // Runs the block with the node currently being built as its receiver.
        composer.apply(value, block)
    }
}
