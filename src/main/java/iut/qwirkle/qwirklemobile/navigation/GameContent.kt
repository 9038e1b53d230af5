package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.toRoute
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.data.repository.GameRepository
import iut.qwirkle.qwirklemobile.ui.screens.game.GameScreen
import iut.qwirkle.qwirklemobile.ui.screens.game.GameViewModel
import iut.qwirkle.qwirklemobile.ui.theme.ThemeViewModel
import unnamed.Game
import unnamed.Lobby

@Composable
fun gameContent(gameRepository: GameRepository, userApi: UserApi, navController: NavController, themeViewModel: ThemeViewModel) {
    val gameId = (LocalViewModelStoreOwner.current as NavBackStackEntry).toRoute<Game>().gameId
    val viewModel: GameViewModel = viewModel(factory = GameViewModel.Factory(gameRepository, userApi, gameId))
    // Keyed on the view model, which lives as long as this back stack entry: one polling loop.
    LaunchedEffect(viewModel) { viewModel.startPolling() }
    GameScreen(viewModel, themeViewModel) {
        // Back to the lobby, dropping the waiting room and the game from the back stack.
        navController.navigate(Lobby) { popUpTo(Lobby) { inclusive = true } }
    }
}
