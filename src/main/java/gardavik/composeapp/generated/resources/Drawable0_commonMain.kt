/*
 * Declares the compose_multiplatform drawable and a collector that registers it under that name
 * for the drawable map in ActualResourceCollectors.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package gardavik.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD = "composeResources/gardavik.composeapp.generated.resources/"

/**
 * Built lazily on first access; its one ResourceItem has an empty qualifier set and points to the
 * XML file under the MD prefix.
 */
internal val Res.drawable.compose_multiplatform: DrawableResource by 
    lazy { DrawableResource("drawable:compose_multiplatform", setOf(
      ResourceItem(setOf(), "${MD}drawable/compose-multiplatform.xml", -1, -1),
    )) }

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
}
