package com.obvatra.edetang

import biweekly.Biweekly
import com.obvatra.edetang.edt.Subject
import com.obvatra.edetang.edt.toColor
import kotlin.time.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Builds the list of subjects from iCalendar text, keeping only events for the given BUT year, TD
 * group and TP group.
 */
class EventManager(data: String, but: String, td: String, tp: String) {

    private val eventList: MutableList<Subject> = mutableListOf()
    val settings = Settings()

    val events: List<Subject> get() = eventList

    init {

        val isInfosContainingTdOrTp: (List<String>, String) -> Boolean = { infos, td ->
            infos.any { it.contains(td) }
        }

        try {

            // Blank or empty input leaves the event list empty. isNotBlank already covers the
            // empty case.
            if (data.isNotEmpty() && data.isNotBlank()) {
                // Only the first calendar in the text is read.
                val eventsData = Biweekly.parse(data).first()

                // Any exception on one event jumps to the catch below and ends the loop. Events
                // added before it stay in the list.
                for (event in eventsData.events) {
                    val infos = event.description?.value.orEmpty().split("\n").map { it.trim() }
                        .filter { it.isNotEmpty() }
                    // The "CM" word is dropped from the summary only. A "CM" in the description
                    // still counts in the check further down.
                    val summaryInfos = event.summary?.value.orEmpty().split(" ").map { it.trim() }
                        .filter { it.isNotEmpty() && it != "CM" }

                    var groupType = ""

                    val data = infos.toMutableList()
                    data.addAll(summaryInfos)

                    // The resource code is the first entry holding both "R" and "-", e.g. "R1-01".
                    val ressource = data.firstOrNull {
                        it.contains("R") && it.contains("-")
                    }

                    // Year "1" uses the first-year table. Any other value uses the second-year
                    // table.
                    val ressourceGetter: (String?) -> Pair<String, String?> = {
                        if (settings.stuYear == "1") {
                            Ressources().getA1(it)
                        } else {
                            Ressources().getA2(it)
                        }
                    }

                    val ressourceInfos = ressourceGetter(ressource)

                    val rcolor = ressourceInfos.first

                    // Group type of the event: the student's TD, TP, the whole promotion (CM) or none
                    for (e in data) {
                        // These checks do not depend on e, so their order sets the priority: TD,
                        // then TP, then CM. "none" is set only when the loop reaches the last
                        // index. If data is empty, or its last value also appears earlier,
                        // groupType stays "".
                        if (data.firstOrNull { it.uppercase() == "TD$td" } != null) {
                            groupType = "TD"; break
                        } else if (data.firstOrNull { it.uppercase() == "TP$tp" } != null) {
                            groupType = "TP"; break
                        } else if (data.firstOrNull { it.contains("BUT$but") } != null) {
                            groupType = "CM"; break
                        } else if (data.indexOf(e) == data.size - 1) {
                            groupType = "none"; break
                        }
                    }

                    // Keep only entries that are neither group tags nor the resource itself
                    val filteredData = data.filter { !it.contains("(") || !it.contains(")") }.filter {
                        !it.contains("BUT")
                                && !it.contains("TD") && !it.contains("TP")
                                && !it.contains(ressourceInfos.second ?: "Untitled") && !it.contains(ressource ?: "TP")
                    }

                    val profs = mutableListOf<String>()
                    var classNom = ressourceInfos.second ?: ""

                    // Entries of several words are taken as teachers. Single words build the class
                    // name only when the resource has no known name.
                    for (element in filteredData) {
                        if (element.split(" ").size > 1) {
                            profs.add(element)
                        } else {
                            if (ressourceInfos.second == null) classNom += "$element${
                                if (element != filteredData.last()) {
                                    " "
                                } else ""
                            }"
                        }
                    }


                    fun containsTp(tp: String): Boolean {
                        // The group is matched both as given and uppercased, in the description
                        // and in the summary.
                        return isInfosContainingTdOrTp(infos, "TP$tp") || isInfosContainingTdOrTp(infos, "TP${tp.uppercase()}")
                                || isInfosContainingTdOrTp(summaryInfos, "TP$tp") || isInfosContainingTdOrTp(summaryInfos, "TP${tp.uppercase()}")
                    }

                    val hasOwnTp = containsTp(tp)

                    // An event is kept if it has the student's TP or any "CM" substring. Otherwise
                    // it is kept only if it has the student's TD and no TP, or if it has BUT$but with
                    // no TD or TP at all.
                    if (!hasOwnTp && !isInfosContainingTdOrTp(data, "CM")) {
                        if (isInfosContainingTdOrTp(
                                data, "TD$td"
                            ) && data.none { it.contains("TP") }
                        ) {
                            // TD of the student's group without another TP: the event is kept
                        } else if (!isInfosContainingTdOrTp(data, "BUT$but") || (isInfosContainingTdOrTp(
                                data, "TP"
                            ) || isInfosContainingTdOrTp(data, "TD"))
                        ) {
                            continue
                        }
                    }

                    // The title falls back to looking up classNom as a code, then to classNom
                    // itself. Teachers are joined by ", ".
                    fun buildSubject(id: Long, dateStart: LocalDateTime, dateEnd: LocalDateTime, location: String, rawEvent: String) = Subject(
                        id = id,
                        classId = "",
                        title = ressourceInfos.second ?: ressourceGetter(classNom).second ?: classNom,
                        room = location,
                        prof = if (profs.isNotEmpty()) profs.toString().replace("[", "").replace("]", "") else ": Aucun prof défini",
                        start = dateStart,
                        end = dateEnd,
                        group = groupType,
                        color = rcolor.toColor(),
                        pureData = rawEvent,
                        type = ressource ?: ressourceGetter(classNom).second ?: "Unavailable"
                    )

                    // Ids count up from the last event, so they run 1, 2, 3, and so on.
                    val id = if (eventList.isNotEmpty()) eventList.last().id + 1
                    else (eventList.size + 1).toLong()

                    eventList.add(
                        buildSubject(
                            id = id,
                            dateStart = Instant.fromEpochMilliseconds(event.dateStart.value.time)
                                .toLocalDateTime(TimeZone.of("Europe/Paris")),
                            dateEnd = Instant.fromEpochMilliseconds(event.dateEnd.value.time)
                                .toLocalDateTime(TimeZone.of("Europe/Paris")),
                            location = event.location?.value.orEmpty(),
                            rawEvent = event.toString()
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Errors are only printed. Callers get whatever events were parsed before the failure.
            println("An error occured when handling events data ${e.message}")
        }
    }

}
