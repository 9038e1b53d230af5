/*
 * Shows a quick-access menu: a small caption, then the entries laid out as `MenuChip` items, two
 * per row. Tapping a chip first sets the caller's `showMenu` state to false and then runs that
 * entry's own action. With an empty list only the caption is shown.
 */
package iut.qwirkle.qwirklemobile.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * `showMenu` belongs to the caller, and this composable only ever writes false to it. The two
 * colours are passed to every chip unchanged.
 */
@Composable
fun QwirkleBottomBarMenu(
    quickMenuEntries: List<QuickMenuEntry>,
    activeColor: Color,
    iconColor: Color,
    showMenu: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The caption uses the icon colour at 72% opacity, so it reads as secondary to the chips.
        Text(
            "Acces rapide",
            fontSize = 11.sp,
            color = iconColor.copy(alpha = 0.72f)
        )
        // Two chips per row
        quickMenuEntries.chunked(2).forEach { rowEntries ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each chip has weight 1f, so chips in a row share its width equally. With five
                // entries the rows hold 2, 2 and 1 chips, and the lone fifth chip spans the whole
                // row. The menu is closed before the entry's action runs, so an action that sets
                // `showMenu` back to true leaves the menu open.
                rowEntries.forEach { entry ->
                    MenuChip(
                        icon = entry.icon,
                        label = entry.label,
                        isActive = entry.isActive,
                        activeColor = activeColor,
                        iconColor = iconColor,
                        onClick = {
                            showMenu.value = false
                            entry.onClick()
                        },
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}
