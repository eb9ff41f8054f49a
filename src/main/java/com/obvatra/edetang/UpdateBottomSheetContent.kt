/*
 * Builds the content of a bottom sheet announcing a mandatory update, plus a byte-size formatter
 * for its download progress. The version and changelog come from the shared isUpdateAvailableBS
 * state. Tapping the button calls the injected update function with that state's first string and
 * three callbacks. One stores progress pairs, one passes the downloaded File to
 * MainActivity.installApk, and one clears the shared state on failure. Setting that state to null
 * closes the sheet, so this content must only be composed while the state holds a value.
 */
package com.obvatra.edetang

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obvatra.edetang.edt.toColor
import com.obvatra.edetang.ui.colorScheme

import java.io.File

/**
 * The update sheet's content, composed by calling the instance in the sheet's ColumnScope.
 */
class UpdateBottomSheetContent(
    private val isUpdateAvailableBS: MutableState<Pair<String, Pair<String, String>>?>,
    private val update: (String, (Pair<Long, Long>) -> Unit, (File) -> Unit, (Exception) -> Unit) -> Unit,
    private val activity: MainActivity,
    private val context: MainActivity
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Mise à jour disponible",
                Modifier.padding(start=30.dp), colorScheme.onSurface, fontSize=23.sp, fontWeight= FontWeight.Bold)

            // The !! throws if this is composed after the state became null. The inner pair holds
            // the version first and the changelog text second.
            val baseAndChangelog = isUpdateAvailableBS.value!!
            Text("Une mise à jour vers la version ${baseAndChangelog.second.first} est disponible.",
                Modifier.padding(start=30.dp,top=15.dp,end=20.dp,bottom=30.dp), colorScheme.onSurface,
                fontSize=15.sp, fontWeight= FontWeight.W700)

            // changelog
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start=29.dp,end=30.dp,bottom=35.dp)
                    .clip(RoundedCornerShape(15.dp))
                    .background("#3c3f41".toColor()),
                contentAlignment = Alignment.TopStart,
            ) {
                Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                    Text(baseAndChangelog.second.second,
                        Modifier.fillMaxWidth().padding(20.dp), Color.Gray, fontSize=12.sp)
                }
            }

            Row(
                modifier = Modifier.padding(start=30.dp,top=5.dp,end=20.dp,bottom=25.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text("Cette mise à jour est",
                    color= colorScheme.onSurface, fontSize=15.sp, fontWeight= FontWeight.W400)
                Text(" obligatoire.",
                    color= colorScheme.onSurface, fontSize=15.sp, fontWeight= FontWeight.W700)
            }

            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(bottom=30.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // remember keeps these values across recompositions of this Row. Nothing here sets
                // isUpdating back to false, so after a tap the button keeps its progress or
                // installing label.
                val isUpdating = remember { mutableStateOf(false) }
                val progress = remember { mutableStateOf(Pair(0L, 0L)) }

                Button(
                    onClick = {
                        isUpdating.value = true
                        update(
                            isUpdateAvailableBS.value!!.first,
                            {
                                // Each report replaces the pair, which the label below reads as
                                // bytes received and total bytes.
                                progress.value = it
                            }, {
                                // installApk gets the downloaded file along with the sheet state.
                                activity.installApk(context, it, isUpdateAvailableBS)
                            }, {
                                // on failure, close the sheet
                                isUpdateAvailableBS.value = null
                            })
                    }) {
                    when {
                        // mise à jour
                        isUpdating.value -> {
                            // A zero received count shows the installing text. This covers the
                            // moment right after the tap, before the first progress report
                            // arrives.
                            if (progress.value.first != 0L) {
                                // For example, 512 of 2048 bytes gives 25.0. The label then reads
                                // "25% 512 o / 2.0 Ko".
                                val progressPercentage = ((progress.value.first.toDouble() / progress.value.second) * 100)
                                Text("${"%.0f".format(progressPercentage)}% ${progress.value.first.toHumanReadableSize()} / ${progress.value.second.toHumanReadableSize()}", color= Color.White)
                            } else {
                                // installation
                                Text("Installation en cours... (out to sleep = 3s)", color= Color.White)
                            }
                        }
                        // mise à jour disponible
                        else -> Text("Mettre à jour", color= Color.White)
                    }
                }
            }
        }
    }

}

/**
 * A byte count as text in French units, e.g. 1536 gives "1.5 Ko" (the decimal mark follows the locale).
 */
fun Long.toHumanReadableSize(): String {
    // Counts below 1024 print as a whole number of octets with no decimals. This includes zero and
    // negative values.
    if (this < 1024) return "$this o"
    val units = listOf("Ko", "Mo", "Go")
    var size = this / 1024.0
    var unit = 0
    // The loop divides by 1024 until the value drops below 1024 or the unit reaches Go. For
    // example, 5242880 gives 5120.0 Ko and then 5.0 Mo. Counts past the Go range stay in Go, so
    // 2^40 bytes prints as 1024.0 Go.
    while (size >= 1024 && unit < units.size - 1) {
        size /= 1024
        unit++
    }
    // The format uses the default locale, so the decimal mark may be a comma.
    return "%.1f %s".format(size, units[unit])
}
