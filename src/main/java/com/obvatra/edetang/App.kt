/*
 * Builds the app's main screen: a top bar, under it the weekly timetable pager or a setup prompt,
 * a bottom sheet for a tapped event, and a settings layer drawn over everything. A reload starts
 * from the refresh button or the settings callback. Both set the shared isLoading flag to true,
 * then call refresh, which launches loadEvents. loadEvents fetches the calendar with a Ktor
 * client, falling back to the stored last data when the fetch fails. It then puts the events into
 * EdtState, clears isLoading and sends Ready, in that order. App returns the remembered EdtState
 * so its caller can hold it.
 */
package com.obvatra.edetang

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obvatra.edetang.edt.Edt
import com.obvatra.edetang.edt.EdtState
import com.obvatra.edetang.edt.Subject
import com.obvatra.edetang.ui.AppTheme
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlin.math.roundToInt
import kotlin.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atTime
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import kotlinx.datetime.todayIn

/**
 * remember has no key, so the EdtState is built once from the first date passed; later
 * recompositions with another date keep the original state.
 */
@Composable
fun rememberEdtState(date: LocalDateTime): EdtState {
    return remember { EdtState(date) }
}

/**
 * Sends a GET to url and returns the whole body as text. With the client from httpClient, a
 * non-2xx answer throws here instead of returning the body.
 */
suspend fun fetchUrl(client : HttpClient, url: String): String {
    val response = client.get(url)
    return response.bodyAsText()
}

// Answers other than 2xx throw, so a server error counts as a failed fetch.
fun httpClient() = HttpClient { expectSuccess = true }

/**
 * Fetches the year's calendar and keeps it as the last data; when the fetch fails, the last data
 * is used instead. The student's events go into the state, then Ready is sent.
 */
suspend fun loadEvents(settings: Settings, isLoading: MutableState<Boolean>, state: EdtState) {
    val data = try {
        // use closes the client once the fetch ends. setLastData runs inside also, only after a
        // body arrived, so a failed fetch never overwrites the stored copy.
        httpClient().use { fetchUrl(it, settings.url(settings.stuYear)) }.also { settings.setLastData(it) }
    } catch (e: Exception) {
        settings.getLastData()
    }
    // Fresh and fallback data take the same path. EventManager receives the raw text with the
    // year, td and tp settings, and only its events list reaches the state.
    state.setEdtItems(EventManager(data, settings.stuYear, settings.td, settings.tp).events)
    // The loading flag is cleared before Ready is sent, so whatever handles Ready already sees
    // loading finished.
    isLoading.value = false
    state.sendEvent(EdtState.Event.Ready)
}

/**
 * Returns at once. The load runs in a child coroutine of coroutineScope, so it is cancelled along
 * with that scope.
 */
fun refresh(settings: Settings, state:EdtState, isLoading:MutableState<Boolean>, coroutineScope: CoroutineScope) {
    coroutineScope.launch {
        launch {
            loadEvents(settings, isLoading, state)
        }
    }
}

/**
 * Reads the current time in Europe/Paris, not the device zone. DayOfWeek is ordered Monday to
 * Sunday, so the two comparisons hold only for SATURDAY and SUNDAY.
 */
fun isItWeekEnd():Boolean{
    val today = Clock.System.now().toLocalDateTime(TimeZone.of("Europe/Paris"))
    if(today.dayOfWeek.compareTo(DayOfWeek.SATURDAY) >= 0 && today.dayOfWeek.compareTo(DayOfWeek.SUNDAY) <= 0) {
        return true
    }
    return false
}

@Composable
fun App(isLoading:MutableState<Boolean>, additionalPadding: Pair<Dp,Dp>, pathToData:String? = null): EdtState{

    // currentEvent and isClassModalOpen work as a pair: a tap on an event sets the subject first
    // and then opens the sheet that shows it.
    var isClassModalOpen by remember { mutableStateOf(false) }
    val currentEvent = remember { mutableStateOf<Subject?>(null) }
    val isSettingsDisplayed = remember { mutableStateOf(false) }
    val animAppBarFT = remember { Animatable(0f) }
    // FT stands for FadeTransition
    // used to animate alpha between two states (greeting and title)
    val animAppBarPosFT = remember { Animatable(20f) }
    // PosFT stands for PositionFadeTransition
    // start pos is 20f, used to animate the title position
    val animAppBarPosFTF = remember { Animatable(0f) }
    // PosFTF stands for PositionFadeTransitionFade
    // used to animate the greeting position

    val coroutineScope = rememberCoroutineScope()
    // skipPartiallyExpanded makes the event sheet open straight to full height.
    val modalState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val now = Clock.System.todayIn(TimeZone.currentSystemDefault())
    val dow: DayOfWeek = now.dayOfWeek

    // DayOfWeek.ordinal counts from Monday as 0, so subtracting it always lands on the Monday of
    // the current week. A Thursday has ordinal 3, and subtracting 3 days gives Monday. The Monday
    // branch subtracts 0 and yields the same day.
    var monday: LocalDate = if (dow == DayOfWeek.MONDAY) {
        now.minus(0, DateTimeUnit.DAY)
    } else {
        now.minus(dow.ordinal, DateTimeUnit.DAY)
    }
    // Midnight of that Monday seeds the remembered EdtState. Because rememberEdtState ignores
    // later values, the state keeps this first Monday while App stays in composition.
    val edtState = rememberEdtState(monday.atTime(0,0))
    // td from these settings decides three things below: whether the timetable or the setup prompt
    // is shown, and whether refresh is enabled.
    val settings = Settings(pathToData)
    // The page count is Int.MAX_VALUE, so the pager is in practice unbounded; the scroll helpers
    // below move it.
    val pagerState = rememberPagerState(pageCount = {
        Int.MAX_VALUE
    })

    // Runs again each time settings are shown or hidden. setReadOnly returns a function value, and
    // the trailing () invokes it immediately with the current flag.
    LaunchedEffect(isSettingsDisplayed.value) {
        edtState.setReadOnly(isSettingsDisplayed.value)()
    }

    AppTheme(false) {

        // Keyed on Unit, so initApp runs once when this enters composition. It receives the
        // loading flag, settings, state, scope, pager and all three bar animations.
        LaunchedEffect(Unit) {
            initApp(isLoading,settings,edtState,coroutineScope,pagerState,animAppBarFT,animAppBarPosFT,animAppBarPosFTF)

        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {

            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.background)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){

                // The bar is 60dp tall on android and 50dp on other platforms. Its background
                // becomes transparent when the state asks for it.
                Box(modifier = Modifier
                    .height(if (edtState.platform == "android") 60.dp else 50.dp)
                    .background(if (edtState.isAppTransparent) Color.Transparent else MaterialTheme.colorScheme.surface)
                    .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart){ // creates container for the Appbar

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ){

                        // The weights split the bar's width 2 to 1.3, so about 61% goes to the
                        // text side. Title and greeting are stacked in this one box. The greeting
                        // reads the clock when composed: it says Bonsoir from 18:00 until midnight
                        // and Bonjour otherwise.
                        Box(
                            contentAlignment = Alignment.CenterStart,
                            modifier = Modifier
                                .weight(2f)
                        ){

                            // TITLE
                            Text(
                                "Emploi du temps",
                                modifier = Modifier
                                    .padding(start =20.dp)
                                    .alpha(animAppBarFT.value)
                                    .offset {
                                        // The title's alpha is animAppBarFT and the greeting's is
                                        // 1 minus it, so the two cross-fade. The vertical offset
                                        // is -55dp plus the animated value in dp. At the start
                                        // value of 20 the title sits 35dp above its place, while
                                        // at alpha 0.
                                        IntOffset(
                                            0,
                                            (-55.dp + animAppBarPosFT.value.dp).roundToPx()
                                        )
                                    },
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 20.sp,
                            )

                            // GREETING
                            Text(
                                if (
                                    Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).hour in 18..24
                                ) "Bonsoir !" else "Bonjour !",
                                modifier = Modifier
                                    .padding(start =20.dp)
                                    .alpha(1f-animAppBarFT.value)
                                    .offset {
                                        // Unlike the title, this offset uses the animated value
                                        // directly as pixels, not dp.
                                        IntOffset(0, animAppBarPosFTF.value.roundToInt())
                                    },
                                color = MaterialTheme.colorScheme.onSurface,
                                fontSize = 20.sp,
                            )

                        }

                        Box(
                            contentAlignment = Alignment.CenterEnd,
                            modifier = Modifier
                                .weight(1.3f)
                                .padding(end = 10.dp)
                        ){

                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ){

                                // Previous and next week buttons exist only on desktop. They and
                                // the today button are disabled while settings are open.
                                if (edtState.platform == "desktop") { // only on Desktop
                                    Row(
                                        horizontalArrangement = Arrangement.End,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ){

                                        IconButton(onClick = {
                                            coroutineScope.launch {
                                                scrollToPreviousPage(pagerState)
                                            }
                                        }, enabled = !isSettingsDisplayed.value, colors = IconButtonDefaults.iconButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)) {
                                            previousIcon()
                                        }

                                        IconButton(onClick = {
                                            coroutineScope.launch {
                                                scrollToNextPage(pagerState)
                                            }
                                        }, enabled = !isSettingsDisplayed.value, colors = IconButtonDefaults.iconButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)) {
                                            nextIcon()
                                        }

                                        VerticalDivider(modifier = Modifier.padding(vertical = 13.dp))

                                    }
                                }

                                // Launches scrollToWeekEndPage on the pager from the UI scope, so
                                // the scroll can suspend for its animation.
                                IconButton(onClick = {
                                    coroutineScope.launch {
                                        scrollToWeekEndPage(pagerState)
                                    }
                                }, enabled = !isSettingsDisplayed.value, colors = IconButtonDefaults.iconButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)) {
                                    todayIcon()
                                }

                                // isLoading is set before refresh launches, which disables this
                                // button until loadEvents clears the flag. That keeps two loads
                                // from overlapping through this button. The button is also
                                // disabled while td is "none".
                                IconButton(onClick = {
                                    isLoading.value = true
                                    refresh(settings, edtState, isLoading, coroutineScope)
                                }, enabled = !isSettingsDisplayed.value && !isLoading.value && settings.td != "none", colors = IconButtonDefaults.iconButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)) {
                                    refreshIcon()
                                }

                                // This button always stays enabled, so settings can always be
                                // closed again.
                                IconButton(
                                    onClick = {
                                        isSettingsDisplayed.value = !isSettingsDisplayed.value
                                    }
                                ) {
                                    settingsIcon()
                                }

                            }

                        }
                    }
                }

                Box(contentAlignment = Alignment.TopStart){

                    // A td of "none" shows the setup prompt in place of the timetable.
                    if(settings.td!="none"){
                        Edt(edtState, additionalPadding,pagerState) { event ->
                            currentEvent.value = event
                            isClassModalOpen = true
                        }
                    }else{
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(
                                    bottom = 50.dp
                                ),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.Start
                        ){
                            Row(
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top
                            ){
                                Text("Configurez vos informations (année, tp) dans les paramètres " +
                                        "pour accèder à l'emploi du temps",
                                    modifier = Modifier.padding(horizontal = 35.dp),
                                    color = MaterialTheme.colorScheme.onBackground,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.Center,
                                    )
                            }
                        }
                    }

                    // The sheet stays composed while the flag is true. Dismissing it only clears
                    // the flag and leaves currentEvent holding the last subject.
                    if (isClassModalOpen){

                        ModalBottomSheet(
                            onDismissRequest = { isClassModalOpen = false },
                            sheetState = modalState
                        ) {
                            // The MutableState itself is passed, not its value, so the sheet
                            // content reads the subject on its own.
                            EventSheetContent(currentEvent, settings)
                        }
                    }
                }
            }
            // SettingsActivity is declared after the Column in the same Box, so it is drawn on top
            // of the bar and the timetable. Its trailing lambda starts the same reload as the
            // refresh button, flag first.
            SettingsActivity(edtState,isSettingsDisplayed) {
                isLoading.value = true
                refresh(settings, edtState, isLoading, coroutineScope)
            }
        }
    }
    // Returns the remembered state, so every recomposition hands the caller the same EdtState
    // instance.
    return edtState
}
