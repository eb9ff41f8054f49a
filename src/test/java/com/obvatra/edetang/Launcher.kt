package com.obvatra.edetang

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.startup.InitializationProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import stubs.StubServer

/**
 * The start command (see README): MainActivity in Robolectric, its Android host, against the stub
 * server of stubs/. It does only the host's part: serves stubs/data, points Settings' URLs at it,
 * starts the settings provider, launches MainActivity, waits for the load, then prints the texts on
 * the screen and saves it as target/screen.png. Run with: mvn test -Dtest=Launcher
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        StubServer(File("stubs/data")).use { server ->
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.obvatra.edetang.androidx-startup")
            val settings = Settings()
            val plannings = "${server.url}/jsp/custom/modules/plannings"
            settings.but1 = "$plannings/rynAGd3w.shu"
            settings.but2 = "$plannings/dx3dwvWe.shu"
            settings.but3 = "$plannings/49WQKpY6.shu"
            settings.updateUrl = "${server.url}/update.json"
            // The class a student saved before: year 1, TD 2, TP C
            settings.stuYear = "1"
            settings.td = "2"
            settings.tp = "C"

            ActivityScenario.launch(MainActivity::class.java).use {
                compose.waitForLoad()
                for (root in compose.onAllNodes(isRoot()).fetchSemanticsNodes()) {
                    println("== window")
                    val nodes = ArrayDeque(listOf(root))
                    while (nodes.isNotEmpty()) {
                        val node = nodes.removeFirst()
                        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
                        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
                        nodes.addAll(node.children)
                    }
                }
                val screen = File("target/screen.png")
                screen.outputStream().use {
                    compose.onAllNodes(isRoot())[0].captureToImage().asAndroidBitmap()
                        .compress(Bitmap.CompressFormat.PNG, 100, it)
                }
                println("Screen saved to ${screen.absolutePath}")
            }
        }
    }
}
