package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.toRoute
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository
import iut.qwirkle.qwirklemobile.ui.screens.waiting.WaitingRoomScreen
import iut.qwirkle.qwirklemobile.ui.screens.waiting.WaitingRoomViewModel
import unnamed.WaitingRoom

@Composable
fun waitingRoomContent(navController: NavController, lobbyRepository: LobbyRepository, userApi: UserApi) {
    val gameId = (LocalViewModelStoreOwner.current as NavBackStackEntry).toRoute<WaitingRoom>().gameId
    val viewModel: WaitingRoomViewModel = viewModel(factory = WaitingRoomViewModel.Factory(lobbyRepository, userApi, gameId))
    WaitingRoomScreen(navController, viewModel, gameId)
}
