package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.ui.avatar.AvatarPreferences
import iut.qwirkle.qwirklemobile.ui.screens.profil.EditAvatarScreen
import iut.qwirkle.qwirklemobile.ui.screens.profil.ProfilViewModel

@Composable
fun editAvatarContent(navController: NavController, profilViewModel: ProfilViewModel) {
    val context = LocalContext.current
    val avatarPreferences = remember(context) { AvatarPreferences(context) }
    // Once the server holds the choice, the bottom bar takes it too and the profile comes back.
    EditAvatarScreen(navController, profilViewModel) { id ->
        profilViewModel.updateAvatar(id) {
            avatarPreferences.setCurrentAvatarId(id)
            navController.popBackStack()
        }
    }
}
