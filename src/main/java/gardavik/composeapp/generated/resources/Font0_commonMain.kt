/*
 * Declares nine Lexend fonts, each a lazily created FontResource pointing to one TTF file under
 * the MD prefix. A collector adds all nine to a map keyed by the id without its font: prefix.
 * ActualResourceCollectors runs that collector when its font map is first read, which in turn
 * forces every property's lazy value.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package gardavik.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Same prefix that Res.readBytes and Res.getUri put before their paths, so a change here must be
 * matched there.
 */
private const val MD = "composeResources/gardavik.composeapp.generated.resources/"

/**
 * The id uses an underscore where the file name uses a hyphen, as in Lexend_Black and
 * Lexend-Black.ttf; the empty qualifier set leaves one file for every configuration.
 */
internal val Res.font.Lexend_Black: FontResource by 
    lazy { FontResource("font:Lexend_Black", setOf(
      ResourceItem(setOf(), "${MD}font/Lexend-Black.ttf", -1, -1),
    )) }

internal val Res.font.Lexend_Bold: FontResource by 
    lazy { FontResource("font:Lexend_Bold", setOf(
      ResourceItem(setOf(), "${MD}font/Lexend-Bold.ttf", -1, -1),
    )) }

internal val Res.font.Lexend_ExtraBold: FontResource by 
    lazy { FontResource("font:Lexend_ExtraBold", setOf(
      ResourceItem(setOf(), "${MD}font/Lexend-ExtraBold.ttf", -1, -1),
    )) }

internal val Res.font.Lexend_ExtraLight: FontResource by 
    lazy { FontResource("font:Lexend_ExtraLight", setOf(
      ResourceItem(setOf(), "${MD}font/Lexend-ExtraLight.ttf", -1, -1),
    )) }

internal val Res.font.Lexend_Light: FontResource by 
    lazy { FontResource("font:Lexend_Light", setOf(
      ResourceItem(setOf(), "${MD}font/Lexend-Light.ttf", -1, -1),
    )) }

internal val Res.font.Lexend_Medium: FontResource by 
    lazy { FontResource("font:Lexend_Medium", setOf(
      ResourceItem(setOf(), "${MD}font/Lexend-Medium.ttf", -1, -1),
    )) }

internal val Res.font.Lexend_Regular: FontResource by 
    lazy { FontResource("font:Lexend_Regular", setOf(
      ResourceItem(setOf(), "${MD}font/Lexend-Regular.ttf", -1, -1),
    )) }

internal val Res.font.Lexend_SemiBold: FontResource by 
    lazy { FontResource("font:Lexend_SemiBold", setOf(
      ResourceItem(setOf(), "${MD}font/Lexend-SemiBold.ttf", -1, -1),
    )) }

internal val Res.font.Lexend_Thin: FontResource by 
    lazy { FontResource("font:Lexend_Thin", setOf(
      ResourceItem(setOf(), "${MD}font/Lexend-Thin.ttf", -1, -1),
    )) }

/**
 * Keys must equal the ids minus font: for lookups to line up; since map.put replaces, a repeated
 * key would keep only the later resource.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("Lexend_Black", Res.font.Lexend_Black)
  map.put("Lexend_Bold", Res.font.Lexend_Bold)
  map.put("Lexend_ExtraBold", Res.font.Lexend_ExtraBold)
  map.put("Lexend_ExtraLight", Res.font.Lexend_ExtraLight)
  map.put("Lexend_Light", Res.font.Lexend_Light)
  map.put("Lexend_Medium", Res.font.Lexend_Medium)
  map.put("Lexend_Regular", Res.font.Lexend_Regular)
  map.put("Lexend_SemiBold", Res.font.Lexend_SemiBold)
  map.put("Lexend_Thin", Res.font.Lexend_Thin)
}
