/*
 * Sets up the first screen: shows loading and refreshes only when a td is set, applies the saved
 * line count, jumps to the starting page, then animates the app bar in.
 */
package com.obvatra.edetang

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import com.obvatra.edetang.edt.EdtState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun initApp(
    isLoading: MutableState<Boolean>,
    settings: Settings,
    state: EdtState,
    coroutineScope: CoroutineScope,
    pagerState: PagerState,
    animAppBarFT: Animatable<Float, AnimationVector1D>,
    animAppBarPosFT: Animatable<Float, AnimationVector1D>,
    animAppBarPosFTF: Animatable<Float, AnimationVector1D>
) {
    // Loading is shown only while a refresh is pending, and "none" means no td is configured.
    isLoading.value = settings.td != "none"
    state.setLinesDisplayed(settings.linesDisplayed)

    // si td est défini :
    if (settings.td != "none")
        refresh(settings, state, isLoading, coroutineScope)

    coroutineScope.launch {
        pagerState.scrollToPage(
            if (isItWeekEnd()) {
                1
            } else {
                0
            }
        )

        // attend avant d'afficher l'appBar avec une animation
        delay(1500)
        // These child coroutines run the three animations together, each taking 1000 ms.
        launch { animAppBarFT.animateTo(1F, tween(1000, 0)) }
        launch { animAppBarPosFT.animateTo(55F, tween(1000, 0)) }
        launch { animAppBarPosFTF.animateTo(35F, tween(1000, 0)) }
    }
}
