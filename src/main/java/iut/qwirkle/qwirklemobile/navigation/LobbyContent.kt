package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.remote.interceptor.TokenManager
import iut.qwirkle.qwirklemobile.data.repository.GameRepository
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository
import iut.qwirkle.qwirklemobile.ui.screens.lobby.LobbyScreen
import iut.qwirkle.qwirklemobile.ui.screens.lobby.LobbyViewModel
import iut.qwirkle.qwirklemobile.ui.screens.qrscanner.QR_RESULT_KEY

@Composable
fun lobbyContent(gameRepository: GameRepository, lobbyRepository: LobbyRepository, tokenManager: TokenManager, navController: NavController) {
    val viewModel: LobbyViewModel = viewModel(factory = LobbyViewModel.Factory(gameRepository, lobbyRepository, tokenManager))

    // Shown again (back from a waiting room, a game or another screen), the Lobby reloads its page.
    var shownBefore by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        if (shownBefore) viewModel.loadLobbies(viewModel.uiState.value.currentPage)
        shownBefore = true
    }

    // The QR scanner leaves the decoded text in this entry's saved state; it is taken once, after
    // the reload above, whose first step clears the error that an unreadable code sets.
    val savedState = (LocalViewModelStoreOwner.current as NavBackStackEntry).savedStateHandle
    val scanned by savedState.getStateFlow<String?>(QR_RESULT_KEY, null).collectAsState()
    LaunchedEffect(scanned) {
        scanned?.let {
            savedState[QR_RESULT_KEY] = null
            viewModel.joinGameFromQrContent(it)
        }
    }

    LobbyScreen(navController, viewModel)
}
