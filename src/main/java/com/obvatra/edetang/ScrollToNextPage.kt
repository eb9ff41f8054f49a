/*
 * Moves the pager forward one page instantly, without animated scrolling.
 */
package com.obvatra.edetang

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToNextPage(pagerState: PagerState) {
    pagerState.scrollToPage(
        pagerState.currentPage + 1
    )
}
