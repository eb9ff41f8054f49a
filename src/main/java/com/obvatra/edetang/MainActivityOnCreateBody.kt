/*
 * Builds the activity's Compose content from state holders the caller owns and passes in. While
 * the deactivation flag is false, it emits the update sheet, the main App screen below the status
 * bar and a loading overlay. The sheet appears only while an update pair is pending, and the
 * overlay fades with isLoading. When the flag is true, only a centered notice is shown. The
 * caller's states are written from here: dismissing the sheet clears the pair, and a one-shot
 * effect sets isWaitingForData around the App's Ready events.
 */
package com.obvatra.edetang

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.SecureFlagPolicy

import com.obvatra.edetang.edt.EdtState
import com.obvatra.edetang.ui.colorScheme

import java.io.File

// Scaffold content: the app with its update sheet and loading overlay, or a notice when the app is deactivated.
class MainActivityOnCreateBody(
    private val isLoading: MutableState<Boolean>,
    private val isAppDeactivate: MutableState<Boolean>,
    private val isUpdateAvailableBS: MutableState<Pair<String, Pair<String, String>>?>,
    private val isUpdateAvailableState: SheetState,
    private val forcedUpdate: MutableState<Boolean>,
    private val update: (
        url: String,
        onProgress: (Pair<Long, Long>) -> Unit,
        onDownloaded: (File) -> Unit,
        onError: (e: Exception) -> Unit
    ) -> Unit,
    private val activity: MainActivity,
    private val context: MainActivity,
    private val statusBarHeightDp: Float,
    private val isWaitingForData: MutableState<Boolean>,
    private val settings: Settings,
    private val alpha: State<Float>
) {
    /**
     * The operator form lets the caller write body(padding) as if calling a composable function.
     */
    @Composable
    operator fun invoke(
        contentPadding: PaddingValues
    ) {
        // Reading isAppDeactivate.value during composition subscribes to it, so flipping the flag
        // swaps the whole tree between the app branch and the notice branch.
        if (!isAppDeactivate.value) {
            // The Box has no child other than the conditional sheet. ModalBottomSheet shows in its
            // own window, so the Box only gives it a place in composition.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The sheet exists only while the pair is non-null. Reading it through the
                // state lets recomposition add or remove the sheet.
                if (isUpdateAvailableBS.value != null) {
                    // Dismissing an optional update clears the pair. While forcedUpdate is
                    // true, the pair stays and back press cannot close the sheet.
                    ModalBottomSheet(
                        onDismissRequest = { if (!forcedUpdate.value) isUpdateAvailableBS.value = null },
                        sheetState = isUpdateAvailableState,
                        containerColor = colorScheme.surface,
                        properties = ModalBottomSheetProperties(
                            securePolicy = SecureFlagPolicy.SecureOn,
                            shouldDismissOnBackPress = !forcedUpdate.value
                        )
                    ) {
                        // A new UpdateBottomSheetContent is built on every recomposition of the
                        // sheet content. It is then called with the sheet's ColumnScope receiver.
                        // It gets the same pair state, so it can read the update data and clear
                        // it.
                        UpdateBottomSheetContent(
                            isUpdateAvailableBS,
                            update,
                            activity,
                            context
                        )(this)
                    }
                }
            }
            // statusBarsPadding keeps App below the status bar. The status bar height is also
            // handed to App as the second value of additionalPadding; for example,
            // statusBarHeightDp of 24f gives Pair(0.dp, 24.dp).
            Column(modifier = Modifier.statusBarsPadding()) {
                // pathToData is the app's internal files directory, turned into a plain path
                // string.
                val state = App(
                    isLoading = isLoading,
                    additionalPadding = Pair(0.dp, statusBarHeightDp.dp),
                    pathToData = context.filesDir.toPath().toString()
                )

                // Keyed on Unit, this effect starts once when the Column enters composition. It is
                // cancelled when the Column leaves, for example when the app becomes deactivated.
                // isWaitingForData is set to true before collection starts, so the caller sees a
                // wait until the first Ready arrives. collect suspends for as long as the flow
                // runs, and each Ready event sets the flag back to false.
                LaunchedEffect(Unit) {
                    isWaitingForData.value = true
                    state.events.collect { event ->
                        when (event) {
                            is EdtState.Event.Ready -> isWaitingForData.value = false
                        }
                    }
                }
            }

            // Emitted after App, so when visible it is drawn on top of the screen. It fades in and
            // out as isLoading changes.
            AnimatedVisibility(
                visible = isLoading.value,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The background at 0.89 alpha leaves the App faintly visible behind the spinner.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(colorScheme.background.copy(alpha = 0.89f)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // In dark mode the spinner's alpha follows the alpha State, and reading it
                    // here recomposes on each change. In light mode it stays fixed at 0.7.
                    CircularProgressIndicator(
                        color = colorScheme.onBackground
                            .copy(alpha = if (settings.isDarkMode) alpha.value else 0.7f),
                        trackColor = colorScheme.onBackground.copy(alpha = 0.15f),
                    )
                    Spacer(Modifier.height(16.dp))
                    Text(
                        text = "Chargement des données...",
                        color = colorScheme.onBackground
                    )
                }
            }

        } else {
            // The 50dp bottom padding shrinks the area the text is centered in, which lifts the
            // notice by 25dp above the true center.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = 50.dp),
                verticalArrangement = Arrangement.Center
            ) {
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The inner Column fills the width, so the Row's center arrangement has
                    // nothing left to place.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = "Gardavik est désactivée",
                            modifier = Modifier
                                .padding(horizontal = 20.dp, vertical = 0.dp)
                                .fillMaxWidth(),
                            color = colorScheme.onBackground,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        // Without fillMaxWidth, this Text is only as wide as its content. A single
                        // short line is therefore placed at the start edge by the Column's Start
                        // alignment, not centered.
                        Text(
                            text = "Impossible d'accèder à l'application pour le moment.",
                            modifier = Modifier
                                .padding(start = 20.dp, top = 5.dp, end = 20.dp, bottom = 0.dp),
                            color = colorScheme.onBackground,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}
