package iut.qwirkle.qwirklemobile.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Entrée du menu rapide.
 */
data class QuickMenuEntry(
    val icon: ImageVector,
    val label: String,
    val isActive: Boolean,
    val onClick: () -> Unit,
)
