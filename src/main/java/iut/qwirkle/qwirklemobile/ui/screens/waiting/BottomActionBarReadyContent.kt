/*
 * Decides what the ready-toggle button displays from two flags fixed at construction, with a
 * spinner taking priority over the label.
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

class BottomActionBarReadyContent(private val isTogglingReady: Boolean, private val isReady: Boolean) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Checking isTogglingReady first hides isReady while a toggle runs. Once it finishes, the
        // label offers the opposite of the current state: isReady true shows the un-ready text.
        if (isTogglingReady) CircularProgressIndicator(Modifier.size(18.dp), Color.White, strokeWidth = 2.dp)
        else Text(if (isReady) "PAS PRÊT" else "JE SUIS PRÊT", fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
    }
}
