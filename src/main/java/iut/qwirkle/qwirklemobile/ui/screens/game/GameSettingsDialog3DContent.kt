/*
 * Renders the body of a settings dialog as a padded column: a title, dark-theme and color-blind
 * toggle rows split by a faint divider, then a full-width red quit button. The toggles hold no
 * state of their own: the current flags come in as parameters and each row's click only calls the
 * matching handler, so the caller must pass updated values for the rows to change. The quit button
 * does not end the game itself; it only sets the shared showQuitConfirm state to true, and
 * whatever reads that state decides what follows.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Nightlight
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Spacer

/**
 * Dialog content with theme and color-blind toggles and a quit button.
 *
 * @param isDarkTheme color-scheme flag.
 * @param onToggleDark switch toggle handler.
 * @param isColorBlind accessibility state.
 * @param onToggleColorBlind accessibility handler.
 * @param showQuitConfirm quit confirmation visibility, set by the quit button.
 */
@Composable
fun GameSettingsDialog3DContent(
    isDarkTheme: Boolean,
    onToggleDark: () -> Unit,
    isColorBlind: Boolean,
    onToggleColorBlind: () -> Unit,
    showQuitConfirm: MutableState<Boolean>,
) {
    // Top arrangement with Start alignment stacks the rows from the top-left, and the 20 dp
    // padding insets all content from the dialog edges.
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The 16 dp bottom padding separates the title from the first toggle row.
        Text(
            "Parametres",
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(bottom = 16.dp),
        )
        // The trailing lambda is the row's click handler; it forwards to onToggleDark without
        // touching isDarkTheme, so the row only reflects the change once the caller recomposes
        // with a new flag.
        SettingRow3D(
            Icons.Rounded.Nightlight,
            "Mode sombre",
            isDarkTheme,
        ) { onToggleDark() }
        // Outline color at 15% alpha gives a subtle separator, and its 8 dp vertical padding
        // spaces the two rows.
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 8.dp),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.15f),
        )
        // Same pattern as the dark-mode row: the shown state comes from isColorBlind and a click
        // only calls onToggleColorBlind.
        SettingRow3D(
            Icons.Rounded.Visibility,
            "Mode daltonien",
            isColorBlind,
        ) { onToggleColorBlind() }

        Spacer(Modifier.height(16.dp))

        // Writing true only requests the confirmation; nothing in this composable sets it back to
        // false.
        Button(
            onClick = { showQuitConfirm.value = true },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFEF4444),
            ),
        ) {
            Text("Quitter la partie", fontWeight = FontWeight.Bold, fontSize = 14.sp)
        }
    }
}
