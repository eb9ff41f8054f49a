/*
 * Keeps user settings in a key-value preferences store and one last-data blob in a file. Each
 * property reads its key with a fallback default on every access and writes straight back on
 * assignment, so nothing is cached here. getLastData reads the file whole and setLastData replaces
 * it; url maps a button number to one of the three button addresses.
 */
package com.obvatra.edetang

import okio.Path.Companion.toPath
import okio.buffer

/**
 * pathToData is used only on android; on other platforms the file is the relative path lastData.
 */
class Settings(val pathToData: String? = null) {
    private val prefs: com.russhwolf.settings.Settings = com.russhwolf.settings.Settings()
    private val fs = platform.system
    // While path is still being initialised, getLastData() finds no path and yields "none"
    private val path: String = if (platform.platform == "android" && pathToData != null) pathToData + getLastData() else "lastData"
    /**
     * Looks up the button property at call time: "2" gives but2, while "7" falls to but3.
     */
    val url: (String) -> String = { y ->
        when (y) {
            "1" -> but1
            "2" -> but2
            else -> but3
        }
    }
    // Every value other than "light" counts as dark
    val isDarkMode: Boolean get() = darkMode == "dark" || darkMode != "light"

    var userIne: String
        get() = prefs.getString("userIne", "none")
        set(value) {prefs.putString("userIne", value)}

    var td: String
        get() = prefs.getString("td", "none")
        set(value) {prefs.putString("td", value)}

    var tp: String
        get() = prefs.getString("tp", "none")
        set(value) {prefs.putString("tp", value)}

    /**
     * The default "true" is neither "light" nor "dark", so an unset value reads as dark through
     * isDarkMode.
     */
    var darkMode: String
        get() = prefs.getString("darkMode", "true")
        set(value) {prefs.putString("darkMode", value)}

    var isAlertSystemEnabled: Boolean
        get() = prefs.getBoolean("isAlertSystemEnabled", false)
        set(value) {prefs.putBoolean("isAlertSystemEnabled", value)}

    var linesDisplayed: Boolean
        get() = prefs.getBoolean("linesDisplayed", true)
        set(value) {prefs.putBoolean("linesDisplayed", value)}

    /**
     * Kept as text; any stored text other than "true", in any letter case, reads back as false.
     */
    var generalAverage: Boolean
        get() = prefs.getString("generalAverage", "true").toBoolean()
        set(value) {prefs.putString("generalAverage", value.toString())}

    var stuYear: String
        get() = prefs.getString("year", "1")
        set(value) {prefs.putString("year", value)}

    var attemptTimeLimit: Int
        get() = prefs.getInt("attemptTimeLimit", 15)
        set(value) {prefs.putInt("attemptTimeLimit", value)}

    /**
     * Returns "none" when the file is missing, otherwise its full UTF-8 text; use closes the
     * stream after reading.
     */
    fun getLastData(): String {
        return if (path != null) {
            if(!fs.exists(path.toPath())) {
                return "none"
            }
            fs.source(path.toPath()).buffer().use { source ->
                source.readUtf8()
            }
        } else {
            "none"
        }
    }

    /**
     * Creates or overwrites the file, so the next getLastData returns exactly value.
     */
    fun setLastData(value: String) {
        fs.sink(path.toPath()).buffer().use { source ->
            source.writeUtf8(value)
        }
    }

    var but1: String
        get() = prefs.getString("but1_url", "https://edt.univ-littoral.fr/jsp/custom/modules/plannings/rynAGd3w.shu")
        set(value) {prefs.putString("but1_url", value)}
    var but2: String
        get() = prefs.getString("but2_url", "https://edt.univ-littoral.fr/jsp/custom/modules/plannings/dx3dwvWe.shu")
        set(value) {prefs.putString("but2_url", value)}
    var but3: String
        get() = prefs.getString("but3_url", "https://edt.univ-littoral.fr/jsp/custom/modules/plannings/49WQKpY6.shu")
        set(value) {prefs.putString("but3_url", value)}
    // Where the update announcement is read; "none" means no check.
    var updateUrl: String
        get() = prefs.getString("update_url", "none")
        set(value) {prefs.putString("update_url", value)}
}
