/*
 * Models the profile screen as one of three states: loading, a loaded user profile, or an error
 * message.
 */
package iut.qwirkle.qwirklemobile.ui.screens.profil

import iut.qwirkle.qwirklemobile.data.model.ProfilUtilisateur

sealed class ProfilUiState {
    object Loading : ProfilUiState()
    data class Success(val profil: ProfilUtilisateur) : ProfilUiState()
    data class Error(val message: String) : ProfilUiState()
}
