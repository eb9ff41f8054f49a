/*
 * Entry object for this module's Compose resources: readBytes and getUri prefix a relative path
 * with the module's resource directory, and the nested objects are receivers for generated
 * extension properties.
 */
package gardavik.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/gardavik.composeapp.generated.resources/" + path)

  public fun getUri(path: String): String =
      getResourceUri("composeResources/gardavik.composeapp.generated.resources/" + path)

  object array {
  }

  object drawable {
  }

  object font {
  }

  object plurals {
  }

  object string {
  }
}
