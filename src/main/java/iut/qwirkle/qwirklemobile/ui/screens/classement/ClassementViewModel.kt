/*
 * Keeps the ranking screen state in one StateFlow, loading players from the repository at
 * construction and whenever loadRankings is called again. Search, game mode and sort order changes
 * each send the page back to 1, because the filtered list they produce may be shorter. Page moves
 * stay within 1 and totalPages, which the state computes from the current filtered list. Companion
 * helpers turn avatar ids, rank names and game modes into drawable resources or scores, with
 * defaults for null or unknown input.
 */
package iut.qwirkle.qwirklemobile.ui.screens.classement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import iut.qwirkle.qwirklemobile.R
import iut.qwirkle.qwirklemobile.data.remote.dto.ClassementDto
import iut.qwirkle.qwirklemobile.data.repository.ClassementRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel pour l'écran de classement.
 * Gère le chargement des joueurs, le filtrage par mode de jeu, la recherche et la pagination.
 */
class ClassementViewModel(
    private val repository: ClassementRepository
) : ViewModel() {

    /**
     * Every change goes through update on this flow, so each event replaces the whole immutable
     * state with a modified copy.
     */
    private val _uiState = MutableStateFlow(ClassementUiState())
    val uiState: StateFlow<ClassementUiState> = _uiState.asStateFlow()

    init {
        loadRankings()
    }

    fun loadRankings() {
        viewModelScope.launch {
            // Clearing the previous error here means a retry no longer shows the old failure while
            // the new request runs.
            _uiState.update { it.copy(isLoading = true, error = null) }
            
            repository.getRankings()
                .onSuccess { players ->
                    _uiState.update { 
                        it.copy(
                            isLoading = false, 
                            players = players
                        ) 
                    }
                }
                .onFailure { error ->
                    _uiState.update { 
                        // On failure the previously loaded players are kept, and only the loading
                        // flag and the message change.
                        it.copy(
                            isLoading = false, 
                            error = error.message ?: "Erreur inconnue"
                        ) 
                    }
                }
        }
    }

    fun onSearchQueryChanged(query: String) {
        _uiState.update { it.copy(searchQuery = query, currentPage = 1) }
    }

    fun onGameModeSelected(mode: GameMode) {
        _uiState.update { it.copy(gameMode = mode, currentPage = 1) }
    }

    fun toggleSortOrder() {
        _uiState.update { it.copy(isAscendingScore = !it.isAscendingScore, currentPage = 1) }
    }

    fun nextPage() {
        _uiState.update { 
            // totalPages is never below 1, so with an empty filtered list this leaves the page at
            // 1.
            if (it.currentPage < it.totalPages) {
                it.copy(currentPage = it.currentPage + 1)
            } else it 
        }
    }

    fun previousPage() {
        _uiState.update { 
            if (it.currentPage > 1) {
                it.copy(currentPage = it.currentPage - 1)
            } else it 
        }
    }

    companion object {
        // Mapping des avatars fixes - Utilise 0-10 pour correspondre aux fichiers resource (avatar0-avatar10)
        private val avatarMap = mapOf(
            0 to R.drawable.avatar0,
            1 to R.drawable.avatar1,
            2 to R.drawable.avatar2,
            3 to R.drawable.avatar3,
            4 to R.drawable.avatar4,
            5 to R.drawable.avatar5,
            6 to R.drawable.avatar6,
            7 to R.drawable.avatar7,
            8 to R.drawable.avatar8,
            9 to R.drawable.avatar9,
            10 to R.drawable.avatar10
        )

        fun getAvatarRes(avatarId: Int?): Int {
            // A null id, or any id outside 0..10, falls back to the first avatar.
            return avatarMap[avatarId] ?: R.drawable.avatar0
        }

        private val rankIconMap = mapOf(
            "or" to R.drawable.or,
            "argent" to R.drawable.argent,
            "bronze" to R.drawable.bronze
        )

        fun getRankIconRes(rank: String?): Int {
            // The lookup ignores case, so "Or" gives the gold icon, while null or unknown names
            // give bronze.
            return rankIconMap[rank?.lowercase()] ?: R.drawable.bronze
        }

        /**
         * Uses the same score choice as the sort in the UI state, and a missing score counts as 0.
         */
        fun getScoreForMode(player: ClassementDto, mode: GameMode): Int {
            return when (mode) {
                GameMode.CLASSIC -> player.classicScore ?: 0
                GameMode.CUBE -> player.cubeScore ?: 0
                GameMode.THREE_D -> player.score3d ?: 0
            }
        }
    }

    class Factory(private val repository: ClassementRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds this view model whatever class is requested.
            return ClassementViewModel(repository) as T
        }
    }
}
