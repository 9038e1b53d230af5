package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.remote.interceptor.TokenManager
import iut.qwirkle.qwirklemobile.data.repository.GameRepository
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository

@Composable
fun lobbyContent(gameRepository: GameRepository, lobbyRepository: LobbyRepository, tokenManager: TokenManager, navController: NavController) {
    Text("Lobby")
}
