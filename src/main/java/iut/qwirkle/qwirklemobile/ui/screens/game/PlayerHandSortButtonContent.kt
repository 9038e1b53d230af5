/*
 * Fills a sort button's row with a 16 dp swap icon, a 3 dp gap and the current sort label on a
 * single line. Being a RowScope extension, it can only be called inside a Row scope, such as a
 * button's content lambda.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sort button content: swap icon followed by the current sort label.
 *
 * @param sortLabel label of the current sort mode.
 */
@Composable
fun RowScope.PlayerHandSortButtonContent(sortLabel: String) {
    // A null contentDescription leaves the icon unannounced, so accessibility services read only
    // the label.
    Icon(
        Icons.Default.SwapHoriz,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
    )
    Spacer(Modifier.width(3.dp))
    // Color.Unspecified lets the text take the color from the text style or the surrounding
    // content color, and maxLines = 1 keeps a long label from adding height to the button.
    Text(
        sortLabel,
        color = Color.Unspecified,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
    )
}
