/*
 * Compose state for pan, zoom and the yaw, pitch and roll angles; writes recompose readers.
 */
package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

class BoardTransformState3D {
    var offsetX by mutableFloatStateOf(0f)
    var offsetY by mutableFloatStateOf(0f)
    var zoom by mutableFloatStateOf(1f)
    /**
     * Starts rotated at yaw 45 and pitch 60, with roll 0; offsets start at 0 and zoom at 1, as in
     * the flat state.
     */
    var yaw by mutableFloatStateOf(45f)
    var pitch by mutableFloatStateOf(60f)
    var roll by mutableFloatStateOf(0f)
}
