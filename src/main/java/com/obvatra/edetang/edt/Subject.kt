/*
 * Immutable value for one entry spanning start to end LocalDateTime, with a Compose Color and text
 * fields; year, group and pureData default to empty.
 */
package com.obvatra.edetang.edt

import androidx.compose.ui.graphics.Color
import kotlinx.datetime.LocalDateTime

data class Subject(
    val id: Long,
    val classId: String,
    val title: String,
    val room: String,
    val prof: String,
    val start: LocalDateTime,
    val end: LocalDateTime,
    val year: String = "",
    val group: String = "",
    val color: Color,
    val type: String,
    val isBlockedTime: Boolean = false,
    val pureData: String = ""
)
