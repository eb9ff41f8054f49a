/*
 * Moves the pager back one page instantly, and stays at page 0 when already first.
 */
package com.obvatra.edetang

import androidx.compose.foundation.pager.PagerState

suspend fun scrollToPreviousPage(pagerState: PagerState) {
    pagerState.scrollToPage(
        if (pagerState.currentPage > 0)
            pagerState.currentPage - 1
        else 0
    )
}
