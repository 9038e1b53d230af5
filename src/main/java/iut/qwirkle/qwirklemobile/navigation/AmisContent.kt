package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import iut.qwirkle.qwirklemobile.data.remote.RetrofitClient
import iut.qwirkle.qwirklemobile.data.remote.api.UserApi
import iut.qwirkle.qwirklemobile.ui.screens.amis.AmisScreen
import iut.qwirkle.qwirklemobile.ui.screens.amis.AmisViewModel
import retrofit2.Retrofit

@Composable
fun amisContent(
    navController: NavController,
    retrofit: Retrofit,
    userApi: UserApi,
    currentAvatarId: Int,
    currentUserId: Int
) {
    val viewModel: AmisViewModel = viewModel(factory = AmisViewModel.Factory(RetrofitClient.provideFriendsApi(retrofit), userApi))
    AmisScreen(navController, viewModel, currentAvatarId = currentAvatarId, currentUserId = currentUserId)
}
