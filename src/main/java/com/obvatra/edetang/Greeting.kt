/*
 * Builds a greeting string naming the current platform via getPlatform.
 */
package com.obvatra.edetang

class Greeting {
    private val platform: Platform = getPlatform()

    fun greet(): String {
        return "Hello, ${platform.name}!"
    }
}
