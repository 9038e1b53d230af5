package iut.qwirkle.qwirklemobile.ui.screens.game

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The 3D cube board of the QWIRKLE3D and VOLEUR3D modes. */
@Composable
fun GameBoard3D(
    uiState: GameUiState,
    viewModel: GameViewModel,
    isColorBlind: Boolean,
    modifier: Modifier = Modifier
) {
    Box(modifier)
}
