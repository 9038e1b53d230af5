/*
 * Shows or hides the menu card with an animation driven by `showMenu.value`. Because this
 * composable reads the state, a chip tap that sets it to false recomposes here, and the card
 * animates out.
 */
package iut.qwirkle.qwirklemobile.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin

@Composable
fun QwirkleBottomBarVisibility(
    barColor: Color,
    iconColor: Color,
    quickMenuEntries: List<QuickMenuEntry>,
    activeColor: Color,
    showMenu: MutableState<Boolean>
) {
    // It scales in over 200 ms and fades in over 150 ms, then scales and fades out over 150 ms
    // each. `TransformOrigin(0.5f, 1f)` anchors the scaling at the bottom centre, so the card
    // grows upward and shrinks back downward.
    AnimatedVisibility(
        visible = showMenu.value,
        enter = scaleIn(
            animationSpec = tween(200),
            transformOrigin = TransformOrigin(0.5f, 1f)
        ) + fadeIn(tween(150)),
        exit = scaleOut(
            animationSpec = tween(150),
            transformOrigin = TransformOrigin(0.5f, 1f)
        ) + fadeOut(tween(150))
    ) {
        QwirkleBottomBarSurface(
            barColor = barColor,
            iconColor = iconColor,
            quickMenuEntries = quickMenuEntries,
            activeColor = activeColor,
            showMenu = showMenu
        )
    }
}
