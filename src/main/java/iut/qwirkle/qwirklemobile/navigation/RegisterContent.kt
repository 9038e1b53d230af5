package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository

@Composable
fun registerContent(authRepository: AuthRepository, navController: NavController, isLoggedIn: Boolean, setLoggedIn: (Boolean) -> Unit) {
    Text("Register")
}
