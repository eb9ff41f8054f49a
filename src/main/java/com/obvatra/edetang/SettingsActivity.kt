/*
 * Shows a settings overlay that fades in while the caller-owned isDisplayed flag is true, over a
 * dimmed backdrop that closes it when tapped. Initial values come from a Settings object and are
 * copied into remembered Compose state, so the UI updates at once while each change is also
 * written back to Settings. A local flag switches the card between the main option list and a
 * class panel where the year and TP letter are typed. Pressing the panel's button derives the TD
 * number from the TP letter, stores all three values, and, only if the input differed from what
 * was stored, closes the overlay and calls onChangeClass.
 */
package com.obvatra.edetang

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obvatra.edetang.edt.EdtState

/**
 * isDisplayed is shared with the caller: this composable reads it to decide visibility and sets it
 * to false to close itself, so the caller must hold the same state object to reopen the overlay.
 * onChangeClass defaults to doing nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsActivity(
    state: EdtState,
    isDisplayed: MutableState<Boolean>,
    onChangeClass: () -> Unit = {},
) {
    // A new Settings instance is created on every recomposition, but the remember initialisers
    // below read it only on first composition, so their local state keeps its own copy from then
    // on.
    val settings = Settings()
    // False shows the option list and true shows the class panel; the back arrow and the title
    // text both branch on it.
    var infosDisplayed by remember { mutableStateOf(false) }
    // Mirrors the stored flag so the checkbox redraws immediately; the checkbox callback updates
    // both this state and Settings.
    var isGridDisplayed by remember { mutableStateOf(settings.linesDisplayed) }
    // Same mirroring as the grid flag, for the reminder toggle.
    var isNotifsSystemEnabled by remember { mutableStateOf(settings.isAlertSystemEnabled) }
    // Remembered outside AnimatedVisibility, so the scroll position is kept across hide and show
    // while this composable stays in composition.
    val scrollState = rememberScrollState()
    // The content is composed only while visible and during the fade-out, so the remember calls
    // inside it start fresh each time the overlay is shown again.
    AnimatedVisibility(visible = isDisplayed.value,
        enter = fadeIn(),
        exit = fadeOut()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Full-screen scrim at 60% black drawn beneath the card; a null indication means a tap
            // shows no ripple and just closes the overlay.
            Box(modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f))
                .clickable(remember { MutableInteractionSource() }, null) {
                    isDisplayed.value = false
                }
            )
            // Insets the card 50dp left and right, and 60dp top and bottom when platform is
            // "android" or 30dp otherwise.
            Box(modifier = Modifier
                .padding(50.dp, if(state.platform=="android") 60.dp else 30.dp, 50.dp, if(state.platform=="android") 60.dp else 30.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(MaterialTheme.colorScheme.surface), contentAlignment = Alignment.TopStart
            ) {
                // Lets the card's content scroll when it is taller than the inset area.
                Column(modifier= Modifier.verticalScroll(scrollState)) {
                    // In the class panel the back arrow returns to the list, and only from the
                    // list does it close the whole overlay.
                    TopAppBar(title = {
                        Text(text = if (infosDisplayed) "Votre classe" else "Paramètres")
                    }, navigationIcon = {
                        IconButton(onClick = {
                            if (infosDisplayed) infosDisplayed = false else isDisplayed.value = false
                        }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                        }
                    }
                    )
                    // Both branches live in the same column under one shared app bar.
                    if(!infosDisplayed) {
                        ListItem(
                            headlineContent = {
                                Text(
                                    text = "Votre TD-TP",
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.Medium
                                )
                            },
                            modifier = Modifier.clickable {
                                // Switches the card to the class panel instead of opening a new
                                // screen.
                                infosDisplayed = true
                            },
                            leadingContent = {
                                Icon(Icons.Default.Edit, contentDescription = null)
                            }
                        )
                        // Toggling the checkbox writes straight to Settings, with no confirmation
                        // step.
                        ListItem(
                            headlineContent = {
                                Text(
                                    text = "Quadriller le tableau",
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.Medium
                                )
                            },
                            supportingContent = {
                                Text(
                                    text = "Afficher des lignes entre les cours",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            },
                            leadingContent = {
                                Icon(Icons.Default.Menu, contentDescription = null)
                            },
                            trailingContent = {
                                Checkbox(checked = isGridDisplayed, onCheckedChange = {
                                    isGridDisplayed = it
                                    settings.linesDisplayed = it
                                })
                            }
                        )
                        // Writes isAlertSystemEnabled on each toggle, just like the grid option.
                        ListItem(
                            headlineContent = {
                                Text(
                                    text = "Rappels avant cours",
                                    style = MaterialTheme.typography.bodyMedium,
                                    fontWeight = FontWeight.Medium
                                )
                            },
                            supportingContent = {
                                Text(
                                    text = "Notifications avant chaque cours",
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            },
                            leadingContent = {
                                Icon(Icons.Default.Notifications, contentDescription = null)
                            },
                            trailingContent = {
                                Checkbox(
                                    checked = isNotifsSystemEnabled,
                                    onCheckedChange = {
                                        isNotifsSystemEnabled = it
                                        settings.isAlertSystemEnabled = it
                                    }
                                )
                            }
                        )
                        // Empty 40dp box that leaves space below the last option.
                        Box(modifier = Modifier.fillMaxWidth().height(40.dp))
                    }else {
                        var td by remember { mutableStateOf(if (settings.td!="none") settings.td else "") }
                        // A stored TP of "none" is shown as an empty field, so the button stays
                        // inactive until a letter is typed.
                        var tp by remember { mutableStateOf(if (settings.tp!="none") settings.tp else "") }
                        // Because these remembers sit inside the else branch, they reload from
                        // Settings each time the panel is opened.
                        var year by remember { mutableStateOf(settings.stuYear) }
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Box(modifier = Modifier.fillMaxSize().padding(16.dp),
                                contentAlignment = Alignment.Center) {
                                Column(horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.spacedBy(16.dp)) {
                                    // Remembered inside the class panel, so it resets to false
                                    // each time the panel is reopened. Each keystroke compares
                                    // both fields with their stored values.
                                    var needUpdate by remember { mutableStateOf(false) }
                                    Text("Votre année d'études", color = MaterialTheme.colorScheme.onSurface)
                                    // Input longer than one character is ignored, so the field
                                    // keeps its previous value. needUpdate compares the new year
                                    // with the stored one and the current TP with the stored TP
                                    // ignoring case. For example, with stored year "2" and TP "A",
                                    // typing "3" sets it to true; clearing the field and typing
                                    // "2" again sets it back to false.
                                    OutlinedTextField(value = year,
                                        onValueChange = {
                                            if (it.length <= 1) {
                                                needUpdate = settings.stuYear != it || settings.tp.uppercase() != tp.uppercase()
                                                year = it
                                            }
                                        },
                                        modifier = Modifier.fillMaxWidth(0.80f),
                                        label = { Text("Année") },
                                        keyboardOptions = KeyboardOptions(
                                            keyboardType = KeyboardType.Number
                                        ),
                                        singleLine = true
                                    )
                                    Text("Entrez votre TP", color = MaterialTheme.colorScheme.onSurface)
                                    // Input is uppercased before it is kept, so typing "b" when
                                    // "B" is stored and the year is unchanged leaves needUpdate
                                    // false and the field showing "B". The year is compared with
                                    // the field's current value, not the new input.
                                    OutlinedTextField(value = tp,
                                        onValueChange = {
                                            if (it.length <= 1) {
                                                needUpdate = settings.tp.uppercase() != it.uppercase() || settings.stuYear != year
                                                tp = it.uppercase()
                                            }
                                        },
                                        modifier = Modifier.fillMaxWidth(0.80f),
                                        label = { Text("TP") },
                                        keyboardOptions = KeyboardOptions(
                                            keyboardType = KeyboardType.Text
                                        ),
                                        singleLine = true
                                    )
                                    // The button does nothing unless exactly one TP character is
                                    // present, so an empty field leaves the panel open. For
                                    // example, "C" maps to TD "2", while "E" or a digit such as
                                    // "7" falls through to "3".
                                    Button(
                                        onClick = {
                                            if (tp.length == 1) {
                                                // TP groups A/B belong to TD 1, C/D to TD 2, others to TD 3
                                                val group = when(tp.uppercase()) {
                                                    "A","B"->"1"
                                                    "C","D"->"2"
                                                    else -> "3"
                                                }
                                                // The three values are saved on every valid press,
                                                // even when needUpdate is false. The year is saved
                                                // as typed, which may be empty.
                                                settings.td = group
                                                settings.tp = tp
                                                settings.stuYear = year
                                                // Always returns to the option list, whether or not
                                                // anything changed.
                                                infosDisplayed = false
                                                // needUpdate reflects the last keystroke only, so if
                                                // no field was edited since the panel opened the
                                                // overlay stays up and onChangeClass is not called.
                                                if(needUpdate){
                                                    isDisplayed.value = false
                                                    onChangeClass()
                                                }
                                            }
                                        },
                                        modifier = Modifier.fillMaxWidth(0.5f).padding(top = 50.dp),
                                    ) {
                                        // The button text is the only label for this action in the
                                        // panel.
                                        Text("Toucher")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
