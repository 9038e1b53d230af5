package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository

@Composable
fun waitingRoomContent(navController: NavController, lobbyRepository: LobbyRepository, userApi: UserApi) {
    Text("WaitingRoom")
}
