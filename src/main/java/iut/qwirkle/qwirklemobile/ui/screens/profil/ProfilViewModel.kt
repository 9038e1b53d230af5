package iut.qwirkle.qwirklemobile.ui.screens.profil

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import iut.qwirkle.qwirklemobile.data.repository.ProfilRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProfilViewModel(private val profilRepository: ProfilRepository) : ViewModel() {

    private val _uiState = MutableStateFlow<ProfilUiState>(ProfilUiState.Loading)
    val uiState: StateFlow<ProfilUiState> = _uiState.asStateFlow()

    fun loadProfil() {
        viewModelScope.launch {
            _uiState.value = ProfilUiState.Loading
            _uiState.value = runCatching { profilRepository.getProfilUtilisateur() }
                .fold({ ProfilUiState.Success(it) }, { ProfilUiState.Error(it.message ?: "Erreur inconnue") })
        }
    }

    /** Saves the avatar on the server; on success the shown profile takes it, and onSaved runs. */
    fun updateAvatar(avatarId: Int, onSaved: suspend () -> Unit) {
        viewModelScope.launch {
            runCatching { profilRepository.updateAvatar(avatarId) }
                .onSuccess {
                    (_uiState.value as? ProfilUiState.Success)?.let {
                        _uiState.value = ProfilUiState.Success(it.profil.copy(avatarId = avatarId))
                    }
                    onSaved()
                }
                .onFailure { _uiState.value = ProfilUiState.Error(it.message ?: "Erreur inconnue") }
        }
    }

    class Factory(private val profilRepository: ProfilRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = ProfilViewModel(profilRepository) as T
    }
}
