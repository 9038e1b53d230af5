/*
 * Decides what the leave button displays: an 18 dp spinner tinted RedAction while leaving is in
 * progress, otherwise a bold label.
 */
package iut.qwirkle.qwirklemobile.ui.screens.waiting

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class BottomActionBarLeaveContent(private val isLeaving: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The flag is read once per composition, so the label returns only when a new instance is
        // built with it false.
        if (isLeaving) CircularProgressIndicator(Modifier.size(18.dp), RedAction, strokeWidth = 2.dp)
        else Text("QUITTER", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
    }
}
