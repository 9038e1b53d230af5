package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.repository.ClassementRepository

@Composable
fun classementContent(classementRepository: ClassementRepository, navController: NavController) {
    Text("Classement")
}
