package com.obvatra.edetang

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// App bar icons; the colour comes from the IconButton around them.

@Composable
fun previousIcon() = Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Semaine précédente")

@Composable
fun nextIcon() = Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Semaine suivante")

@Composable
fun todayIcon() = Icon(Icons.Default.DateRange, contentDescription = "Aujourd'hui")

@Composable
fun refreshIcon() = Icon(Icons.Default.Refresh, contentDescription = "Actualiser")

@Composable
fun settingsIcon() = Icon(Icons.Default.Settings, contentDescription = "Paramètres")
