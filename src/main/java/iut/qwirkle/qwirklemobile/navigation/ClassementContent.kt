package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.repository.ClassementRepository
import iut.qwirkle.qwirklemobile.ui.screens.classement.ClassementScreen
import iut.qwirkle.qwirklemobile.ui.screens.classement.ClassementViewModel

@Composable
fun classementContent(classementRepository: ClassementRepository, navController: NavController) {
    val viewModel: ClassementViewModel = viewModel(factory = ClassementViewModel.Factory(classementRepository))
    ClassementScreen(navController, viewModel)
}
