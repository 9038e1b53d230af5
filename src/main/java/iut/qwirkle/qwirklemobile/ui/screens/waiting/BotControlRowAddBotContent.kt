/*
 * Decides what the add-bot button displays from a flag fixed at construction: a 14 dp spinner
 * while a bot is being added, otherwise a bold label. Because the flag is a constructor value,
 * switching between the two needs a new instance.
 */
package iut.qwirkle.qwirklemobile.ui.screens.waiting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content of the add-bot button. The button's content lambda calls an instance with its RowScope.
 */
class BotControlRowAddBotContent(private val isAddingBot: Boolean, private val difficultyColor: Pair<Color, Color>) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Only the first color of the pair tints the spinner, so it matches the chosen difficulty
        // while the request runs.
        if (isAddingBot) CircularProgressIndicator(Modifier.size(14.dp), difficultyColor.first, strokeWidth = 2.dp)
        else Text("+ Ajouter un bot", fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
    }
}
