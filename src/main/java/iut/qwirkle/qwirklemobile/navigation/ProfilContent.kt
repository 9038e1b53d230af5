package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.ui.screens.profil.ProfilScreen
import iut.qwirkle.qwirklemobile.ui.screens.profil.ProfilViewModel

@Composable
fun profilContent(navController: NavController, profilViewModel: ProfilViewModel) {
    ProfilScreen(navController, profilViewModel)
}
