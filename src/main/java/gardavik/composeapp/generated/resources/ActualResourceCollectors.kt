/*
 * Gathers the generated resources of this module into name-keyed maps, exposed as extension
 * properties on Res. Each map is a lazy delegate, so its builder runs once, on the first read of
 * the matching property.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package gardavik.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The collector call also forces each drawable's own lazy property as it is put into the map.
 */
private val drawableResources = lazy {
    buildMap<String, DrawableResource> {
        _collectCommonMainDrawable0Resources(this)
    }
}

/**
 * No collector is called here or in the two maps below, so these lookups always return empty maps.
 */
private val stringResources = lazy {
    buildMap<String, StringResource> {

    }
}

private val stringArrayResources = lazy {
    buildMap<String, StringArrayResource> {

    }
}

private val pluralStringResources = lazy {
    buildMap<String, PluralStringResource> {

    }
}

private val fontResources = lazy {
    buildMap<String, FontResource> {
        _collectCommonMainFont0Resources(this)
    }
}

internal val Res.allDrawableResources: Map<String, DrawableResource> by drawableResources
internal val Res.allStringResources: Map<String, StringResource> by stringResources

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by stringArrayResources

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by pluralStringResources
internal val Res.allFontResources: Map<String, FontResource> by fontResources
