package com.obvatra.edetang

import android.os.Build
import okio.FileSystem

class AndroidPlatform : Platform {
    override val name: String = "Android ${Build.VERSION.SDK_INT}"
    override val platform: String = "android"
    override val system: FileSystem = FileSystem.SYSTEM
}

// The platform the shared code runs on, read by Settings and BreakBlock.
@get:JvmName("currentPlatform")
val platform: Platform = getPlatform()

/**
 * Each call creates a new AndroidPlatform instead of reusing one.
 */
fun getPlatform(): Platform = AndroidPlatform()

fun loadResource(name: String): String {
    TODO("Not yet implemented")
}
