package com.obvatra.edetang

/**
 * Each call creates a new AndroidPlatform instead of reusing one.
 */
actual fun getPlatform(): Platform = AndroidPlatform()

actual fun loadResource(name: String): String {
    TODO("Not yet implemented")
}
