/*
 * Pan offsets and zoom held in Compose state, so writes recompose any composable reading them.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

class BoardTransformState {
    var offsetX by mutableFloatStateOf(0f)
    var offsetY by mutableFloatStateOf(0f)
    var zoom by mutableFloatStateOf(1f)
}
