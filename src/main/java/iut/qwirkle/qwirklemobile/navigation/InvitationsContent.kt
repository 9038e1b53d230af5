package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.remote.RetrofitClient
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository
import iut.qwirkle.qwirklemobile.data.repository.NotificationsRepository
import iut.qwirkle.qwirklemobile.ui.screens.invitations.InvitationsScreen
import iut.qwirkle.qwirklemobile.ui.screens.invitations.InvitationsViewModel
import retrofit2.Retrofit

@Composable
fun invitationsContent(
    lobbyRepository: LobbyRepository,
    navController: NavController,
    retrofit: Retrofit,
    currentAvatarId: Int,
    currentUserId: Int
) {
    val repository = NotificationsRepository(RetrofitClient.provideNotificationsApi(retrofit))
    val viewModel: InvitationsViewModel = viewModel(factory = InvitationsViewModel.Factory(repository, lobbyRepository))
    InvitationsScreen(navController, viewModel, currentAvatarId = currentAvatarId, currentUserId = currentUserId)
}
