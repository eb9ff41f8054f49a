/*
 * Describes a platform by display name, identifier and okio filesystem.
 */
package com.obvatra.edetang

import okio.FileSystem

interface Platform {
    val name: String

    val platform: String

    val system: FileSystem
}
