/*
 * Holds the timetable's observable state: the visible hour range, start date, number of week days,
 * display flags, the list of subjects and a one-shot event stream. Each setting sits in a Compose
 * state object behind a read-only getter, so composables that read a getter recompose when a
 * setter changes it. Subjects are replaced in place through setEdtItems, so observers keep the
 * same list instance. Events go into an unbounded channel and come out as a Flow.
 */
package com.obvatra.edetang.edt

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.obvatra.edetang.getPlatform
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.datetime.LocalDateTime

class EdtState(date: LocalDateTime) {
    private val _start = mutableStateOf(8)
    private val _end = mutableStateOf(19)
    private val _startDate = mutableStateOf(date)
    private val _weekDays = mutableStateOf(5)
    private val _isLineDelimiterDisabled = mutableStateOf(false)
    private val _appBarTransparent = mutableStateOf(true)
    private val _isReadOnly = mutableStateOf(false)
    val subjects: SnapshotStateList<Subject> = mutableStateListOf()
    // Buffered, so an event sent before anyone collects is delivered to the first collector.
    private val _events = Channel<Event>(Channel.UNLIMITED)
    /**
     * receiveAsFlow hands each event to only one collector, even if several are collecting.
     */
    val events: Flow<Event> = _events.receiveAsFlow()

    sealed interface Event {
        // The timetable's data is loaded and shown.
        data object Ready : Event
    }

    val start get() = _start.value
    val end get() = _end.value
    val startDate get() = _startDate.value
    val weekDays get() = _weekDays.value
    val isLineDelimiterDisabled get() = _isLineDelimiterDisabled.value
    val isAppTransparent get() = _appBarTransparent.value
    val isReadOnly get() = _isReadOnly.value
    val platform get() = getPlatform().platform

    fun clearClass() = subjects.clear()

    fun sendEvent(event: Event) {
        // With an unlimited buffer, trySend only fails if the channel is closed, and its result is
        // ignored here.
        _events.trySend(event)
    }

    fun setEdtItems(sub: List<Subject>) {
        // Clearing and refilling the existing list keeps the instance that composables already
        // observe.
        subjects.clear()
        subjects.addAll(sub)
    }

    fun setLinesDisplayed(v: Boolean) {
        // The flag is stored inverted, so setLinesDisplayed(true) stores false.
        _isLineDelimiterDisabled.value = !v
    }

    // Returns a callback that applies the read-only flag when invoked
    fun setReadOnly(v: Boolean) = { _isReadOnly.value = v }

    fun changeWeekDays(days: Int) {
        // Accepts 0 through 7 inclusive; any other value throws IllegalArgumentException and
        // leaves the current count unchanged.
        require(days in 0..7) { "A ${days}d week ? Seriously ? Try again." }
        _weekDays.value = days
    }

    fun setHours(start: Int, end: Int) {
        // Only the bounds are checked, not their order; for example, start 20 and end 10 is
        // accepted, and HoursBlock then draws no hour rows.
        require(start >= 0 && end <= 24) { "Start must be greater than or equal to 0, end must be less than or equal to 23." }
        _start.value = start
        _end.value = end
    }
}
