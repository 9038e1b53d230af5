/*
 * Builds the app's single navigation graph and the shared objects its screens use. One token
 * manager, one Retrofit client and the repositories made from it are remembered for the
 * composition and handed to the route content functions. Login state is held here as Compose
 * state. The login, register and settings routes change it through callbacks, and each change
 * reruns an effect that either clears the current avatar and user id or reloads them from the user
 * API. The avatar id comes back from preferences and is passed, with the user id, to the settings,
 * friends, invitations and QR scanner routes.
 */
package iut.qwirkle.qwirklemobile.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import iut.qwirkle.qwirklemobile.data.remote.RetrofitClient
import iut.qwirkle.qwirklemobile.data.remote.interceptor.AuthInterceptor
import iut.qwirkle.qwirklemobile.data.remote.interceptor.SharedPrefsTokenManager
import iut.qwirkle.qwirklemobile.data.repository.AuthRepository
import iut.qwirkle.qwirklemobile.data.repository.ClassementRepository
import iut.qwirkle.qwirklemobile.data.repository.GameRepository
import iut.qwirkle.qwirklemobile.data.repository.LobbyRepository
import iut.qwirkle.qwirklemobile.data.repository.ProfilRepository
import iut.qwirkle.qwirklemobile.ui.avatar.AvatarPreferences
import iut.qwirkle.qwirklemobile.ui.screens.profil.ProfilViewModel
import iut.qwirkle.qwirklemobile.ui.theme.ThemeViewModel

import unnamed.Amis
import unnamed.Classement
import unnamed.EditAvatar
import unnamed.Game
import unnamed.Home
import unnamed.Invitations
import unnamed.Lobby
import unnamed.Login
import unnamed.Profil
import unnamed.QrScanner
import unnamed.Register
import unnamed.Settings
import unnamed.WaitingRoom

@Composable
fun AppNavigation(themeViewModel: ThemeViewModel) {
    val navController = rememberNavController()
    val context = LocalContext.current
    // Remembered without a key, so the same token manager backs every repository and the login
    // check below for as long as this composition lives.
    val tokenManager = remember { SharedPrefsTokenManager(context) }
    val avatarPreferences = remember(context) { AvatarPreferences(context) }
    // Only the initial value comes from the stored token. After that it changes only through the
    // callbacks passed to the login, register and settings routes.
    var isLoggedIn by remember { mutableStateOf(!tokenManager.getToken().isNullOrBlank()) }
    // Reads 0 until the preferences flow emits its first value.
    val currentAvatarId by avatarPreferences.currentAvatarId.collectAsState(initial = 0)
    // Stays 0 while logged out or when the profile request fails. The effect below fills it in.
    var currentUserId by remember { mutableIntStateOf(0) }


    // Built once, so all repositories and the friends and invitations routes share one client with
    // the same interceptor instance.
    val retrofit = remember {
        RetrofitClient.createRetrofit(AuthInterceptor(tokenManager))
    }
    val authRepository = remember {
        AuthRepository(
            RetrofitClient.provideAuthApi(retrofit),
            tokenManager
        )
    }
    val gameRepository = remember {
        GameRepository(RetrofitClient.provideGameApi(retrofit))
    }
    val userApi = remember {
        RetrofitClient.provideUserApi(retrofit)
    }
    val lobbyRepository = remember {
        LobbyRepository(RetrofitClient.provideLobbyApi(retrofit))
    }
    val classementRepository = remember {
        ClassementRepository(RetrofitClient.provideClassementApi(retrofit), userApi)
    }

    // Keyed on the login flag, so it runs at start and again each time a screen flips the flag. A
    // new run cancels one that is still in flight.
    LaunchedEffect(isLoggedIn) {
        if (!isLoggedIn) {
            avatarPreferences.setCurrentAvatarId(0)
            currentUserId = 0
            // On logout the stored avatar and the user id are reset to 0, and no network request
            // is made.
            return@LaunchedEffect
        }

        // Tries each settings endpoint variant until one succeeds
        val settingsResponse = runCatching { userApi.getMySettingsPluralApi() }
            .getOrNull()
            ?.takeIf { it.isSuccessful }
            ?: runCatching { userApi.getMySettings() }
                .getOrNull()
                ?.takeIf { it.isSuccessful }
            ?: runCatching { userApi.getMySettingsNoApiPlural() }
                .getOrNull()
                ?.takeIf { it.isSuccessful }
            ?: runCatching { userApi.getMySettingsNoApi() }
                .getOrNull()
                ?.takeIf { it.isSuccessful }

        // If every variant throws or returns an unsuccessful response, the stored avatar id is
        // left as it was. A null picture id is saved as 0.
        settingsResponse?.body()?.let { settings ->
            avatarPreferences.setCurrentAvatarId(settings.profilePictureId ?: 0)
        }

        val meResponse = runCatching { userApi.getMe() }
            .getOrNull()
            ?.takeIf { it.isSuccessful }
        // Any failure or missing id falls back to 0, the same value used when logged out.
        currentUserId = meResponse?.body()?.id?.toInt() ?: 0
    }

    val profilRepository = remember {
        ProfilRepository(
            RetrofitClient.provideProfilApi(RetrofitClient.createRetrofit(AuthInterceptor(tokenManager))),
            userApi
        )
    }

    val factory = ProfilViewModel.Factory(profilRepository)
    // After the first call, viewModel returns the instance already stored for the enclosing owner,
    // so the factory rebuilt on each recomposition only matters once. The Profil and EditAvatar
    // routes receive this same instance.
    val profilViewModel: ProfilViewModel = viewModel(factory = factory)

    // ── On définit les routes de notre application ──────────────────────────
    NavHost(navController, startDestination = Home) {

        // HOME (Page principale)
        composable<Home> { homeContent(navController, isLoggedIn) }

        // LOBBY (Liste des salons)
        composable<Lobby> { lobbyContent(gameRepository, lobbyRepository, tokenManager, navController) }

        // LOGIN (Page de connexion)
        composable<Login> { loginContent(authRepository, navController, isLoggedIn, { isLoggedIn = it }) }

        // REGISTER (Page d'inscription)
        composable<Register> { registerContent(authRepository, navController, isLoggedIn, { isLoggedIn = it }) }

        // PROFIL (Votre page personnelle)
        composable<Profil> { profilContent(navController, profilViewModel) }

        // SETTINGS (Réglages)
        composable<Settings> {
            // The setter lets this screen end the session. Setting it to false triggers the reset
            // branch of the effect above.
            settingsContent(
                navController,
                themeViewModel,
                currentAvatarId,
                currentUserId,
                tokenManager,
                isLoggedIn,
                { isLoggedIn = it }
            )
        }

        // CLASSEMENT (Le podium global)
        composable<Classement> { classementContent(classementRepository, navController) }

        // AMIS (Votre liste de contacts)
        composable<Amis> {
            amisContent(
                navController,
                retrofit,
                userApi,
                currentAvatarId,
                currentUserId
            )
        }

        // INVITATIONS (Lettres de réception)
        composable<Invitations> {
            invitationsContent(
                lobbyRepository,
                navController,
                retrofit,
                currentAvatarId,
                currentUserId
            )
        }

        // GAME (L'écran de jeu principal)
        composable<Game> { gameContent(gameRepository, userApi, navController, themeViewModel) }

        // WAITING ROOM (Salle d'attente avant le début de partie)
        composable<WaitingRoom> { waitingRoomContent(navController, lobbyRepository, userApi) }

        // EDIT AVATAR (Sélecteur d'avatar)
        composable<EditAvatar> { editAvatarContent(navController, profilViewModel) }

        // Receives the same avatar and user ids as the friends and invitations routes, so all
        // three update when the effect reloads them.
        composable<QrScanner> {
            qrScannerContent(
                navController = navController,
                currentAvatarId = currentAvatarId,
                currentUserId = currentUserId
            )
        }
    }
}
