package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.ui.screens.profil.ProfilViewModel

@Composable
fun profilContent(navController: NavController, profilViewModel: ProfilViewModel) {
    Text("Profil")
}
