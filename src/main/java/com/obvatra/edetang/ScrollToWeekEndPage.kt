/*
 * Jumps instantly to page 1 on weekends and to page 0 on other days.
 */
package com.obvatra.edetang

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToWeekEndPage(pagerState: PagerState) {
    pagerState.scrollToPage(
        if (isItWeekEnd()) {
            1
        } else {
            0
        }
    )
}
