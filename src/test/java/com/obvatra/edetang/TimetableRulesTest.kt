package com.obvatra.edetang

import androidx.compose.runtime.mutableStateOf
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.obvatra.edetang.edt.EdtState
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.atTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class TimetableRulesTest {
    private val tpc = vevent("R1-05", "BUT1\nTPC\nLEROY Luc", "C202", 2, 14 to 0, 16 to 0)

    @Test
    fun eventManagerKeepsTheClassEventsWithTheirLabel() {
        startHost()
        val data = calendar(
            vevent("R1-01 CM", "BUT1\nDUPONT Jean", "Amphi A", 0, 8 to 0, 10 to 0),
            vevent("R1-04", "BUT1\nTD2", "B101", 1, 10 to 0, 12 to 0),
            tpc,
            vevent("R1-10", "BUT1\nTPD", "D303", 3, 8 to 0, 10 to 0),
            vevent("R1-11", "BUT1\nTD2\nTPD", "D306", 3, 14 to 0, 16 to 0),
            vevent("R1-07", "BUT1\nTD1", "D304", 3, 10 to 0, 12 to 0),
            vevent("R1-08", "BUT2", "D305", 4, 8 to 0, 10 to 0),
        )
        val events = EventManager(data, "1", "2", "C").events
        assertEquals(
            listOf("Dev/Algo" to "CM", "Systèmes" to "TD", "Bases de Données" to "TP"),
            events.map { it.title to it.group }
        )
        with(events[2]) {
            assertEquals(listOf("C202", "LEROY Luc", "R1-05"), listOf(room, prof, type))
            assertTrue(pureData.contains("TPC") && pureData.contains("C202"))
        }
    }

    @Test
    fun anEventWithoutDescriptionOrLocationLosesNoEvent() {
        startHost()
        val data = calendar(
            vevent("R1-01 BUT1", "", "Amphi A", 0, 8 to 0, 10 to 0).replace(Regex("DESCRIPTION:[^\r]*\r\n"), ""),
            vevent("R1-04", "BUT1\nTD2", "B101", 1, 10 to 0, 12 to 0).replace(Regex("LOCATION:[^\r]*\r\n"), ""),
            tpc,
        )
        val events = EventManager(data, "1", "2", "C").events
        assertEquals(listOf("Dev/Algo", "Systèmes", "Bases de Données"), events.map { it.title })
        assertEquals("", events[1].room)
    }

    @Test
    fun eachYearHasItsCalendarAndResources() {
        startHost()
        val settings = Settings().apply { but1 = "a"; but2 = "b"; but3 = "c" }
        assertEquals(listOf("a", "b", "c", "c"), listOf("1", "2", "3", "").map(settings.url))
        assertEquals("#16325B" to "Dev/Algo", Ressources().getA1("R1-01"))
        assertEquals("#758694" to null, Ressources().getA1("R9-99"))
        assertEquals("#16325B" to "Développement web", Ressources().getA2("R3-01"))
        assertEquals("#758694" to null, Ressources().getA2("R1-01"))
    }

    @Test
    fun aFailedFetchFallsBackToTheLastData() {
        startHost()
        serve(mapOf("edt.ics" to calendar(tpc))).use { server ->
            setClass("1", "2", "C", "${server.url}/edt.ics")
            val settings = Settings(Files.createTempDirectory("data").toString() + "/")
            val load = {
                val state = EdtState(shownMonday().atTime(0, 0))
                val isLoading = mutableStateOf(true)
                runBlocking {
                    loadEvents(settings, isLoading, state)
                    assertFalse(isLoading.value)
                    assertEquals(EdtState.Event.Ready, withTimeout(5_000) { state.events.first() })
                }
                assertEquals(listOf("Bases de Données"), state.subjects.map { it.title })
            }
            load()
            settings.but1 = "${server.url}/gone.ics"
            load()
        }
    }
}
