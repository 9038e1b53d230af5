package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository
import retrofit2.Retrofit

@Composable
fun invitationsContent(
    lobbyRepository: LobbyRepository,
    navController: NavController,
    retrofit: Retrofit,
    currentAvatarId: Int,
    currentUserId: Int
) {
    Text("Invitations")
}
