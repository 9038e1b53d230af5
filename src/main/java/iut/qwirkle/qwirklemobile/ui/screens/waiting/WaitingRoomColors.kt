package iut.qwirkle.qwirklemobile.ui.screens.waiting

import androidx.compose.ui.graphics.Color

/** Colour of the actions that remove someone or leave the room. */
val RedAction = Color(0xFFE53935)

/** Colour of the fill-with-bots action. */
val GreenFillText = Color(0xFF2E7D32)
