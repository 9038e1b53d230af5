package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.data.repository.GameRepository
import iut.qwirkle.qwirklemobile.ui.theme.ThemeViewModel

@Composable
fun gameContent(gameRepository: GameRepository, userApi: UserApi, navController: NavController, themeViewModel: ThemeViewModel) {
    Text("Game")
}
