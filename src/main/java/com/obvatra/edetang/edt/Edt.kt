package com.obvatra.edetang.edt

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.atTime
import kotlinx.datetime.plus

/**
 * The timetable: one pager page a week, page p being the week that starts p weeks after
 * state.startDate, with the hours at the left and the days above the grid.
 */
@Composable
fun Edt(state: EdtState, additionalPadding: Pair<Dp, Dp>, pagerState: PagerState, onEventClicked: (Subject) -> Unit) {
    val daysBlockSize = Pair(0.dp, 30.dp)
    HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
        val monday = state.startDate.date.plus(DatePeriod(days = 7 * page)).atTime(0, 0)
        Row(modifier = Modifier.fillMaxSize()) {
            HoursBlock(state, additionalPadding, daysBlockSize, 35.dp)
            Column(modifier = Modifier.fillMaxSize().padding(bottom = additionalPadding.second)) {
                DaysBlock(state, daysBlockSize, monday, page)
                MainBlock(state, monday, onEventClicked)
            }
        }
    }
}
